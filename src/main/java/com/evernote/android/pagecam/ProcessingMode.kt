/*
 * Maps each processing mode to the PageCam document type it uses.
 */
package com.evernote.android.pagecam

enum class ProcessingMode(val docType: PageCamDocType) {
    NONE(PageCamDocType.PHOTO),
    PLAIN(PageCamDocType.DOCUMENT),
    POSTER(PageCamDocType.COLOR_DOCUMENT),
    PHOTO(PageCamDocType.PHOTO),
    POST_IT(PageCamDocType.POST_IT),
    /**
     * Whiteboard and object modes share the plain document type.
     */
    WHITE_BOARD(PageCamDocType.DOCUMENT),
    OBJECT(PageCamDocType.DOCUMENT);

    companion object
}
