package com.evernote.android.pagecam

/** Where the auto capture of a camera frame stands: looking for a page, page found, capture now. */
enum class AutoCaptureState {
    SEARCHING,
    FOUND,
    CAPTURE,
}
