package com.evernote.android.pagecam

/** A PageCam engine call that failed or found no engine. */
class PageCamException(message: String) : RuntimeException(message)
