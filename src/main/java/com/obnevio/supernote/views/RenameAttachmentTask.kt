/*
 * Writes a renamed attachment filename into the account's stored resources and emits the update's
 * result, then completes. The replaceExisting flag selects the linked-resource URI or the ordinary
 * resource URI. In both cases the row is matched by note GUID and content hash, and it is marked
 * dirty.
 */
package com.obnevio.supernote.views

import android.content.ContentValues
import com.evernote.database.type.Resource
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.render.EvernoteStoreUtils
import com.evernote.util.AppLocator as Global
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RenameAttachmentTask(
    private val replaceExisting: Boolean,
    private val newName: String,
    private val noteGuid: String,
    private val attachment: Attachment
) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val userStoragePreferences = Global.accountManager().account.syncStateProvider
        // Both branches differ only in target URI; the Resource cast throws for other Attachment
        // types, and a throw inside subscribe reaches the emitter's error path. The selection
        // lowercases SQLite's hex of the stored hash to compare it with the attachment's hex
        // string.
        val updated = if (replaceExisting) {
            userStoragePreferences.update(
                NoteProviderUris.LinkedResources.uri,
                ContentValues().apply {
                    put("filename", newName)
                    put("dirty", true)
                },
                "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(
                    noteGuid, EvernoteStoreUtils.toHexString((attachment as Resource).hash)
                )
            )
        } else {
            userStoragePreferences.update(
                NoteProviderUris.Resources.uri,
                ContentValues().apply {
                    put("filename", newName)
                    put("dirty", true)
                },
                "note_guid =? AND lower(hex(hash)) =?",
                arrayOf(
                    noteGuid, EvernoteStoreUtils.toHexString((attachment as Resource).hash)
                )
            )
        }
        emitter.onNext(updated)
        emitter.onComplete()
    }
}
