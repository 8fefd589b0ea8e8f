package com.evernote.android.pagecam

/** The processing mode that the PageCam engine is initialized with. */
enum class PageCamMode {
    AUTO,
    PHOTO,
    PLAIN,
    POSTER,
    POSTIT,
    SCANNER,
    TRANSFORM,
}
