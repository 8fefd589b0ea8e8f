/*
 * Starts the share intent only if the fragment is still attached. When it is detached, it neither
 * dismisses the dialog nor starts the activity.
 */
package com.evernote.ui

internal class ShareStartActivityRunnable(val callback: ShareDraftCallback) : Runnable {

    override fun run() {
        var fragment = callback.listener.fragment
        if (fragment.isAttachedToActivity) {
            fragment.dismissProgressDialog()
            fragment.startActivity(callback.intent)
        }
    }
}
