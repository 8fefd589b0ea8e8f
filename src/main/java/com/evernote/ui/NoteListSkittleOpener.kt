package com.evernote.ui

/**
 * Opens the note list's skittle (its new-note buttons), when the launch intent asks for it with
 * AUTO_OPEN_SKITTLE_EXTRA; nothing happens while the list has no skittle yet.
 */
class NoteListSkittleOpener(private val fragment: NoteListFragment) : Runnable {
    override fun run() {
        fragment.skittles?.open(true)
    }
}
