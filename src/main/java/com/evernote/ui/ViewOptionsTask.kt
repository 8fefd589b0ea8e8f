/*
 * Checks under the state lock that the fragment still exists, then posts ViewOptionsUiRunnable; no
 * helper is built.
 */
package com.evernote.ui

class ViewOptionsTask(val handler: MainHandler) : Runnable {
    override fun run() {
        synchronized(handler.fragment.stateLock) {
            if (handler.fragment.isDestroyed) return
            handler.fragment.mainHandler.post(ViewOptionsUiRunnable(this))
        }
    }
}
