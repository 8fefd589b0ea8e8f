/*
 * Pairs each document type with the PageCamMode and OutputFormat used for it; only PHOTO asks for
 * JPEG. The empty companion lets extension functions be declared on the type itself.
 */
package com.evernote.android.pagecam

enum class PageCamDocType(val pageCamMode: PageCamMode, val outputFormat: OutputFormat) {
    PHOTO(PageCamMode.TRANSFORM, OutputFormat.JPEG),
    DOCUMENT(PageCamMode.PLAIN, OutputFormat.DEFAULT),
    COLOR_DOCUMENT(PageCamMode.POSTER, OutputFormat.DEFAULT),
    POST_IT(PageCamMode.POSTIT, OutputFormat.DEFAULT),
    BUSINESS_CARD(PageCamMode.AUTO, OutputFormat.DEFAULT),
    SCANNER(PageCamMode.SCANNER, OutputFormat.DEFAULT),
    PHOTO_TRANSFORMED(PageCamMode.PHOTO, OutputFormat.DEFAULT);

    companion object
}
