/*
 * Finds, off the UI thread, the row where the note once at position with guid now sits. When a row
 * is found (not -1), it posts the selection update.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListHelper

class EntryLookupThread(
    val fragment: NoteListFragment,
    val provider: NoteListFragment.ColumnKeyProvider,
    val helper: NoteListHelper,
    val position: Int,
    val guid: String?,
    val multiSelect: Boolean,
) : Thread() {
    override fun run() {
        val targetIdx = provider.findPosition(helper, position, guid)
        if (targetIdx != -1) {
            fragment.mActivity.runOnUiThread(EntryLookupUiRunnable(this, targetIdx))
        }
    }
}
