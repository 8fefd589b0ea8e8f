package com.evernote.ui.note

/**
 * What the web editor's event handlers ask the note screen about the note (EventContext.noteListener).
 */
interface NoteListener {
    /** A save of the note was asked for and has not finished. */
    fun hasPendingSave(): Boolean
}
