/*
 * Turns draft save and sync events into work posted on the fragment's handler. A save, a cancelled
 * sync, or a sync result that is valid or unchanged posts the URI action. A null or failed sync
 * result posts only the count refresh. The start of a background sync and a locked sync are
 * ignored.
 */
package com.evernote.ui

import android.net.Uri
import com.evernote.note.composer.draft.Draft
import com.evernote.sync.SaveResult

class DraftSaveCallback(val fragment: NewNoteFragment<*>, val openGallery: Boolean, val uri: Uri, val index: Int) : Draft.SaveCallbackExtended {

    override fun onSaved() {
        postAttachedAction()
    }

    override fun onSyncResult(result: SaveResult?) {
        // An unchanged note counts as a successful result
        val sync = if (result != null) result.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED || result.error == SaveResult.SaveError.VALID else false
        if (sync) {
            postAttachedAction()
        } else {
            fragment.mHandler.post(AttachedCallbackRunnable(this))
        }
    }

    override fun onBgSyncStarted(guid: String) {}
    
    override fun onLockedSynced() {}

    override fun onSyncCancelled() {
        postAttachedAction()
    }

    protected fun postAttachedAction() {
        fragment.mHandler.post(AttachedUriRunnable(this))
    }
}
