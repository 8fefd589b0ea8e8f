package com.evernote.ui.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.evernote.client.AbstractAccount

/**
 * Sends a share intent on behalf of an account: the stream and its type are set on the intent, read
 * access is granted, and the user picks the target app (or the intent goes straight out).
 */
class ShareUtils(private val activity: Activity, private val account: AbstractAccount) {

    fun startShare(
        intent: Intent,
        showChooser: Boolean,
        chooserTitle: CharSequence?,
        onShared: Runnable?,
        mime: String?,
        uri: Uri?
    ) {
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        if (mime != null) {
            intent.type = mime
        }
        activity.startActivity(if (showChooser) Intent.createChooser(intent, chooserTitle) else intent)
        onShared?.run()
    }
}
