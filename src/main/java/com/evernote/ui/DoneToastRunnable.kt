/*
 * Shows the done toast after a successful preference sync, but only if the activity is not
 * destroyed yet.
 */
package com.evernote.ui

import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

class DoneToastRunnable(val syncRunnable: BusinessNotebookSyncRunnable) : Runnable {
    override fun run() {
        if (!syncRunnable.listener.activity.isDestroyed) {
            ToastUtils.showToastById(R.string.done, 0, 0)
        }
    }
}
