/*
 * Loads an existing note for editing in two phases. doInBackground takes the draft lock, builds
 * either a draft or a note object, and loads its data; onNoteReady then sets up the editor for
 * that note.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

class ExistingNoteLoadTask(val fragment: NewNoteFragment<*>) : NewNoteFragment.NoteInitCallback() {

    override fun doInBackground(): Boolean {
        // When a lock reset was requested, the acquire count restarts at zero before locking.
        if (fragment.mLockState.resetRequested) {
            fragment.mLockAcquireCount = 0
        }
        // Failing to get the lock aborts the load with an exception rather than a false result.
        if (!fragment.saveDraftWithLock()) {
            throw Exception("Failed to acquire draft lock on guid:" + fragment.guid)
        }
        if (fragment.tryShowBlockedDialog()) {
            return false
        }
        val shouldCreateDraft = fragment.shouldCreateDraftNow()
        NewNoteFragment.logger.debug("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()" + shouldCreateDraft + " loaded:" + fragment.composerReady, null)
        if (shouldCreateDraft) {
            fragment.createDraft(false)
        } else {
            fragment.createNoteObject()
        }
        // A null note yields false; otherwise both calls must succeed, and loading is skipped when
        // marking closed for pin fails.
        return if (fragment.note == null) {
            false
        } else (fragment.markClosedForPin(true) && fragment.loadDataIntoNoteObject())
    }

    override fun onNoteReady() {
        NewNoteFragment.logger.debug("****** Note object for editing created::SRT=" + fragment.note.isReadFromNotebook(), null)
        if (!fragment.note.isReadFromNotebook()) {
            fragment.markNoteLoaded()
            fragment.startWebViewStyleEditing(true)
        } else {
            fragment.initNoteHeaderView()
            fragment.mEditorContainer.invalidateAllViews()
            if (fragment.mRichTextComposer is RichTextComposerCe) {
                val content = fragment.note.getContent()
                fragment.mRichTextComposer.switchEditor(content.getNoteType(), LoadRichTextListener(this))
            }
        }
    }
}
