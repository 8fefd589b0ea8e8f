/*
 * Applies a set of template notes by saving them one at a time, optionally inside a space, and
 * reports once the queue is empty. The constructor turns each JSON object of the notes array into
 * a TemplateNoteModel and queues it in order. applyNext takes the head of the queue and hands it
 * to saveNote. A finished save, through NoteSaveListener, and each skip or failure path here all
 * end in another applyNext call. When the queue is empty, the callback gets the first saved guid
 * and the recorded done flag.
 */
package com.evernote.ui.templates.gallery

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import app.db.repo.VelviTraNoteRepository
import app.velvitra.model.VelviTraNote
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.ui.templates.gallery.beans.TemplateNoteModel
import com.evernote.util.EnmlFileUtils
import com.evernote.util.NoteXmlParser
import com.evernote.util.QuickSendSaver
import com.google.gson.Gson
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import java.util.LinkedList
import logging.core.Logger

class TemplateApplier(
    private val notebookGuid: String,
    notes: JSONArray, private val account: AbstractAccount, private val context: Context?,
    private val spaceId: String?,
    private val useSpaceStore: Boolean?,
    private val callback: ApplyCallback,
) {
    data class SpaceArgument(val spaceGuid: String, val spaceNotebookGuid: String?)

    interface ApplyCallback {
        fun onFinished(guid: String?, allDone: Boolean)
    }

    /**
     * Notes not yet started, in array order; applyNext removes them from the head.
     */
    private val pendingNotes = LinkedList<TemplateNoteModel>()
    /**
     * Written by NoteSaveListener; stays null until some save reports a guid.
     */
    internal var savedNoteGuid: String? = null
    internal var allNotesDone: Boolean = false

    init {
        val gson = Gson()
        for (i in 0 until notes.length()) {
            val noteModel: TemplateNoteModel = gson.fromJson(notes.getJSONObject(i).toString(), TemplateNoteModel::class.java)
            pendingNotes.add(noteModel)
        }
    }

    /**
     * Synchronized because it is re-entered from Rx callbacks on the computation scheduler and
     * from save listeners; the lock guards polling the shared queue.
     */
    @Synchronized
    fun applyNext(space: SpaceArgument?) {
        val note = pendingNotes.poll()
        if (note != null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "create note " + note!!.title + ", guid=" + note!!.noteId + ", spaceId =" + space?.spaceGuid
                            + ", spaceNotebookId = " + space?.spaceNotebookGuid)
            }
            // True only for the last note: with three queued, only the third poll leaves the queue
            // empty, so only that note passes true on to setKeepDraft.
            val notesDone: Boolean = pendingNotes.isEmpty()
            if (space != null) {
                // The new UUID tags a space note record that is saved first; the same tag is then
                // passed to QuickSendSaver as the source tag.
                val tag = Evernote.newUuid()
                val velviTraNote = VelviTraNote(tag, space.spaceNotebookGuid, space.spaceGuid, false, 0, true, false)
                VelviTraNoteRepository().saveItem(velviTraNote)
                    .subscribeOn(Schedulers.computation())
                    .subscribe({
                        saveNote(note, space, tag, notesDone)
                    }, { e ->
                        // A failed save of the space note record skips this note, as saveNote does.
                        Logger.logThrowable(6, null, e, null)
                        applyNext(space)
                    })
            } else {
                saveNote(note, null, null, notesDone)
            }
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "apply finished")
            }
            callback.onFinished(savedNoteGuid, allNotesDone)
        }
    }

    @SuppressLint("CheckResult")
    private fun saveNote(note: TemplateNoteModel, space: SpaceArgument?, sourceTag: String?, allDone: Boolean) {
        val noteStream = EnmlFileUtils.controlJSONToStream(note.content)
        val onStreamReady = Consumer<Uri?> { uri ->
            if (uri == null) {
                // An empty stream skips this note; the chain continues in the same space.
                applyNext(space)
            } else {
                try {
                    // Exact match only: an editorType of "PESO" gives true and any other value
                    // gives false; the result sets the parser mode and is also handed to the
                    // listener.
                    val richText = "PESO".compareTo(note.editorType) == 0
                    val listener = NoteSaveListener(this, space, richText)
                    val saver = QuickSendSaver(
                        context, account, sourceTag, notebookGuid, space?.spaceGuid, listener)
                    saver.setKeepDraft(allDone)
                    // A null context gives a null stream too, which takes the skip branch below.
                    val istream = context?.contentResolver?.openInputStream(uri)
                    // With no input stream no save listener fires, so the chain is moved on here.
                    if (istream == null) {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null, "failure, no input stream got.")
                        }
                        applyNext(space)
                    } else {
                        NoteXmlParser(richText, useSpaceStore ?: false, spaceId).parseNotes(istream, saver)
                    }
                } catch (e: Throwable) {
                    Logger.logThrowable(6, null, e, null)
                    applyNext(space)
                }
            }
        }
        // Runs the consumer after the stream is ready (doAfterSuccess).
        noteStream.doAfterSuccess(onStreamReady)
            .doOnError { applyNext(space) }
            .subscribe({ }, { e -> Logger.logThrowable(6, null, e, null) })
    }
}
