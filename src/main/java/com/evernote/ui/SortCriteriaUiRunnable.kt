/*
 * Installs the helper from SortCriteriaTask: it releases the old helper, swaps in the new one,
 * rebuilds the adapter and scrolls to the top. When the fragment is gone or detached, or the
 * helper is null, it releases the helper instead.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListHelper

class SortCriteriaUiRunnable(
    private val task: SortCriteriaTask,
    private val helper: NoteListHelper?,
) : Runnable {
    override fun run() {
        val fragment = task.handler.fragment
        if (!fragment.isDestroyed && fragment.isAttachedToActivity && helper != null) {
            fragment.onWindowFocusChanged(false)
            fragment.mActivity.closeContextMenu()

            // clean up the old note helper
            val noteAdapter = fragment.noteAdapter
            noteAdapter?.releaseResources()

            fragment.setNoteAdapter(helper)
            // Both remembered positions become -1; the list then jumps to row 0 after the adapter
            // rebuild.
            fragment.listPosition = -1
            fragment.lastPosition = -1

            fragment.createAdapter(helper, false)
            fragment.listView.setSelection(0)
        } else {
            helper?.releaseResources()
        }
    }
}
