package com.evernote.ui

class EntryLookupUiRunnable(
    private val thread: EntryLookupThread,
    private val targetIdx: Int
) : Runnable {
    /**
     * Moves the selection from the old position to the found index in whichever selection mode is
     * active.
     */
    override fun run() {
        if (thread.multiSelect) {
            // The old key is removed first, so a note that moved rows is not selected twice; only while
            // it still holds this note, as another selected note that moved may have taken it already.
            thread.fragment.selectedNotes.remove(thread.position, thread.guid)
            thread.fragment.selectedNotes.put(
                targetIdx,
                thread.helper.getGuid(targetIdx)
            )
            thread.fragment.refreshSelectionActionMode()
        } else if (thread.fragment.multiSelectReminderMap.size > 0) {
            thread.fragment.multiSelectReminderMap.remove(thread.position, thread.guid)
            thread.fragment.multiSelectReminderMap.put(
                targetIdx,
                thread.helper.getGuid(targetIdx)
            )
        } else {
            thread.fragment.setSelectedPosition(targetIdx, thread.fragment.selectedGuid)
        }
    }
}
