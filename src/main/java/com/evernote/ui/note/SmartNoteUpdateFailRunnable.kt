/*
 * Posted after a failed smart update so the fragment's note is reloaded.
 */
package com.evernote.ui.note

class SmartNoteUpdateFailRunnable(private val task: SmartNoteUpdateTask) : Runnable {
    override fun run() {
        task.fragment.refreshNote()
    }
}
