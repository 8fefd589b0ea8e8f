/*
 * Under the fragment's state lock, resets the list position to 0, builds a fresh helper, and posts
 * SortCriteriaUiRunnable to install it.
 */
package com.evernote.ui

class SortCriteriaTask(val handler: MainHandler) : Runnable {
    override fun run() {
        synchronized(handler.fragment.stateLock) {
            if (handler.fragment.isDestroyed) return
            handler.fragment.listPosition = 0
            val helper = handler.fragment.createEntityHelper(true)
            handler.fragment.mainHandler.post(SortCriteriaUiRunnable(this, helper))
        }
    }
}
