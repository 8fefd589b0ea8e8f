package com.evernote.ui.note

/**
 * The note editor's answers to the web editor's event handlers: a save is pending while the
 * editor's save task runs or its draft is being saved.
 */
class NoteEventHandler(private val fragment: CeNoteFragment) : NoteListener {
    override fun hasPendingSave(): Boolean = fragment.saveTask != null || fragment.isSaving
}
