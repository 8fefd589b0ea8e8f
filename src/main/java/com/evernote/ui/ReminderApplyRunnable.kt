/*
 * Main-thread half of a reminder refresh. It swaps the new helper into the note adapter's shared
 * children and notifies the list. If the fragment is gone, detached or has no note adapter, it
 * releases the helper instead.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListHelper

class ReminderApplyRunnable(
    private val task: ReminderRefreshTask,
    private val helper: NoteListHelper?,
) : Runnable {
    override fun run() {
        val fragment = task.handler.fragment
        if (fragment.isDestroyed || !fragment.isAttachedToActivity || fragment.noteAdapter == null) {
            helper?.releaseResources()
            return
        }

        fragment.noteAdapter!!.replaceSharedChildren(helper)
        fragment.noteListAdapter!!.notifyDataSetChanged()

        fragment.getNoteCount()
        // refresh is true when the message's arg1 was 2.
        if (task.refresh) {
            fragment.refreshForAccount()
        }
    }
}
