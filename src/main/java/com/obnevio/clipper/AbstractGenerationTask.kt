/*
 * Runs as a Callable on a worker: it opens the clipped note as a draft, saves it, and clears the
 * note's guid from the manager's pending notes. The draft handler marks the content class empty,
 * gives no response to conflicts and reports the draft as not syncable. The pending entry is
 * removed under manager.lock, either when the draft handler's update runs or when any step here
 * throws.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.Evernote
import com.evernote.account.Note
import com.evernote.client.AbstractAccount
import com.evernote.clipper.ClipRecord
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.broadcast.ContentClass
import org.jetbrains.anko.error
import java.util.concurrent.Callable

internal class AbstractGenerationTask(private val manager: NoteAbstractManager, private val clipInfo: ClipRecord, private val account: AbstractAccount) : Callable<Any?> {
    override fun call(): Any? {
        try {
            val noteGuid = clipInfo.guid
            // The linked flag decides how the notebook guid is looked up on the next line.
            val isLinked = account.notes().isLinked(noteGuid)
            val note = account.notes().getNotebookGuidForNote(noteGuid, isLinked)
            val source = account.notes().getNoteSource(noteGuid)
            val draft = DraftNote(Evernote.getEvernoteApplicationContext(), noteGuid, note, isLinked, object : DefaultDraftHandler() {
                override fun attach(meta: MetaInfo?) {
                    meta?.contentClass = ContentClass.EMPTY
                }

                override fun resolveConflict(remote: Note?): Draft.ConflictResponse {
                    return Draft.ConflictResponse.NO_RESPONSE
                }

                override fun isSyncable(): Boolean {
                    return false
                }

                override fun update(text: String?, otherText: String?, flag: Boolean) {
                    synchronized(manager.lock) {
                        manager.pendingNotes.remove(clipInfo.guid)
                    }
                }
            }, account, source)
            // On this path the note stays in pendingNotes until the draft calls the handler's
            // update.
            draft.requestSaveAndDone()
            if (Log.isLoggable(manager.loggerTag, Log.INFO)) {
                Log.i(manager.loggerTag, "finish generating abstract for note ${clipInfo.title}, ${clipInfo.guid}")
            }

        } catch (e: Exception) {
            manager.error("postAbstractGeneration failed", e)
            synchronized(manager.lock) {
                // On failure the call returns whatever remove yields, while success returns Unit.
                return manager.pendingNotes.remove(clipInfo.guid)
            }
        }

        return Unit
    }
}
