/*
 * Answers every draft save and sync callback the same way, by asking the fragment to show its free
 * trial message. That happens after a save, a sync result, a cancelled sync, a background sync
 * start or a locked sync.
 */
package com.obnevio.supernote.note

import com.evernote.note.composer.draft.Draft
import com.evernote.sync.SaveResult

class SuperNoteDraftCallback(private val fragment: SuperNoteFragment) : Draft.SaveCallbackExtended {

    override fun onSaved() {
        fragment.showFreeTrialMessage()
    }

    override fun onSyncResult(result: SaveResult?) {
        fragment.showFreeTrialMessage()
    }

    override fun onSyncCancelled() {
        fragment.showFreeTrialMessage()
    }

    override fun onBgSyncStarted(noteLocalId: String?) {
        fragment.showFreeTrialMessage()
    }

    override fun onLockedSynced() {
        fragment.showFreeTrialMessage()
    }
}
