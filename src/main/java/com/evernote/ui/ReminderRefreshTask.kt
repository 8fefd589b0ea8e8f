/*
 * Builds a reminder helper off the main thread, unless the fragment is destroyed or has no note
 * adapter. It posts the helper for ReminderApplyRunnable.
 */
package com.evernote.ui

class ReminderRefreshTask(
    val handler: MainHandler,
    val refresh: Boolean,
) : Runnable {
    override fun run() {
        val fragment = handler.fragment
        if (fragment.isDestroyed || fragment.noteAdapter == null) return

        val helper = fragment.createEntityHelperInternal(false, true)

        fragment.mainHandler.post(ReminderApplyRunnable(this, helper))
    }
}
