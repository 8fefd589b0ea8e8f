package com.obnevio.mine.util

import android.net.Uri

/** A file ready to be sent to another app: its shareable address, type and display name. */
class ShareFile {
    var uri: Uri? = null
    var mime: String? = null
    var name: String? = null
}
