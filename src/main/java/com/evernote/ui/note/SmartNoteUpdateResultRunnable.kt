/*
 * Applies a smart update result: matching content is handled in place and marked up to date only
 * when notifyOnFail is false; otherwise the note reloads.
 */
package com.evernote.ui.note

class SmartNoteUpdateResultRunnable(private val task: SmartNoteUpdateTask, private val sameContent: Boolean) : Runnable {
    override fun run() {
        if (sameContent) {
            task.fragment.handleSameContent()
            if (!task.notifyOnFail) {
                task.fragment.onNoteUpToDate()
            }
        } else {
            task.fragment.refreshNote()
        }
    }
}
