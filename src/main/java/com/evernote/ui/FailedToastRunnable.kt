/*
 * Shows the operation-failed toast after a failed preference sync, but only if the activity is not
 * destroyed yet.
 */
package com.evernote.ui

import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

class FailedToastRunnable(val syncRunnable: BusinessNotebookSyncRunnable) : Runnable {
    override fun run() {
        if (!syncRunnable.listener.activity.isDestroyed) {
            ToastUtils.showToastById(R.string.operation_failed, 0, 0)
        }
    }
}
