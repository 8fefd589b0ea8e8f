/*
 * Saves a note built from a personal template: the template content is first written to a temp
 * file, and a draft note is then created from that file's URI. For notes in a space, a space-note
 * record with the new guid is stored before the draft is created. The draft handler fills the note
 * metadata with title, source and content class, then reports the outcome through the caller's
 * callback, including whether the note should be shared. Each new call disposes the previous save
 * subscription if it is still running.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.velvitra.model.VelviTraNote
import app.db.repo.VelviTraNoteRepository
import app.logging.tag.TagHolder
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AbstractAccount
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.util.EnmlFileUtils
import io.reactivex.disposables.Disposable
import logging.core.Logger
import io.reactivex.schedulers.Schedulers

class PersonalTemplateSaver(private val account: AbstractAccount) {
    /**
     * Reports one save. On any failure, success is false and a reason is given. isSpaceTemplate
     * follows whether the note data named a space.
     */
    interface SaveResultCallback {
        fun onSaveComplete(success: Boolean,
                           noteGuid: String?,
                           failReason: String?,
                           isSpaceTemplate: Boolean,
                           shouldShareNote: Boolean
        )
    }

    private var saveDisposable: Disposable? = null
    /**
     * Set at the start of each save and read whenever a result is reported, including later by the
     * draft handler.
     */
    private var hasSpaceGuid = false

    fun savePersonalTemplate(event: ApplyPersonalTemplateEvent, noteData: NoteData, context: Context?, callback: SaveResultCallback) {
        // The guid is generated up front so that the space-note record and the draft note share
        // it.
        val noteGuid = Evernote.newUuid()
        hasSpaceGuid = !noteData.spaceGuid.isNullOrEmpty()
        saveDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }

        // The temp-file write runs when it is subscribed below, and the nested steps run only
        // after it succeeds. Errors from it are logged here and reported by the subscribe error
        // handler.
        val saveTemplate = EnmlFileUtils.saveTempUri(event.content)
                .doOnError { Logger.logIfLoggable(6, null, it, null) }
                .doAfterSuccess({ uri: Uri? ->
                    if (uri == null) {
                        if (Logger.isLoggable(5, null)) {
                            Logger.log(5, null, null,
                                    "unable to save personal template as the uri of the temp file is null.")
                        }
                        callback.onSaveComplete(false,
                                null,
                                "unable to save personal template as the uri of the temp file is null.",
                                hasSpaceGuid, false)
                    } else if (hasSpaceGuid) {
                        // The record ties the new guid to the space and its notebook before the
                        // draft exists.
                        val velvitraNote = VelviTraNote(
                            noteGuid,
                            noteData.spaceNotebookGuid,
                            noteData.spaceGuid,
                            false,
                            0,
                            true
                        )
                        VelviTraNoteRepository().saveItem(velvitraNote)
                            .subscribeOn(Schedulers.computation())
                            .subscribe({
                                // This runs on the save's emission; if that save fails, the
                                // caller's callback reports the failure.
                                createPersonalTemplateNote(context, noteGuid, noteData, uri, event, callback)
                            }, { error ->
                                Logger.logIfLoggable(6, null, error, null)
                                callback.onSaveComplete(false, null, error.message, hasSpaceGuid, false)
                            })
                    } else {
                        createPersonalTemplateNote(context, noteGuid, noteData, uri, event, callback)
                    }
                })
        saveDisposable = saveTemplate.subscribe({ }, { error ->
            callback.onSaveComplete(false, null, error.message, hasSpaceGuid, false)
        })
    }

    /**
     * Picks the notebook in this order: the note data's notebook guid, then the current tag if
     * set, then the account's default notebook. For example, an empty notebookGuid with a set tag
     * uses the tag. The two branches differ only in passing null or the space guid to the draft.
     */
    private fun createPersonalTemplateNote(
        context: Context?,
        noteGuid: String?,
        noteData: NoteData,
        newFile: Uri,
        event: ApplyPersonalTemplateEvent,
        callback: SaveResultCallback
    ) {

        if (noteData.spaceGuid.isNullOrEmpty()) {
            val notebookGuid = if (!noteData.notebookGuid.isNullOrEmpty()) noteData.notebookGuid else if (!TagHolder.getTag()
                    .isNullOrEmpty()
            ) TagHolder.getTag() else account.info().defaultNotebook
            // A missing linked flag counts as not linked. The last draft argument is true only
            // when the source equals the super-note content class value.
            val isLinked = noteData.isLinked ?: false
            DraftNewNote(
                context,
                noteGuid,
                notebookGuid,
                isLinked,
                false,
                TemplateDraftCallback(newFile, event.title, event.source, callback),
                account,
                null, TextUtils.equals(event.source, ContentClass.SUPER_NOTE.value )).requestSaveAndDone()
        } else {
            val notebookGuid = if (!noteData.notebookGuid.isNullOrEmpty()) noteData.notebookGuid else if (!TagHolder.getTag()
                    .isNullOrEmpty()
            ) TagHolder.getTag() else account.info().defaultNotebook
            val isLinked = noteData.isLinked ?: false
            DraftNewNote(
                context,
                noteGuid,
                notebookGuid,
                isLinked,
                false,
                TemplateDraftCallback(newFile, event.title, event.source, callback),
                account,
                noteData.spaceGuid, TextUtils.equals(event.source, ContentClass.SUPER_NOTE.value )).requestSaveAndDone()
        }
    }

    /**
     * Supplies the temp file and the metadata to the draft machinery and turns its result into the
     * caller's report.
     */
    private inner class TemplateDraftCallback internal constructor(
        private val contentUri: Uri,
        private val title: String?,
        private val source: String?,
        private val callback: SaveResultCallback
    ) : DefaultDraftHandler() {

        /**
         * whether new note should be shared right after the creation
         */
        private var shouldShare = false

        /**
         * Success means a null error. shouldShare is only true here if attach has already seen a
         * super-note source.
         */
        override fun update(error: String?, noteGuid: String?, b: Boolean) {
            callback.onSaveComplete(
                error == null,
                noteGuid,
                error,
                hasSpaceGuid,
                shouldShare
            )
        }

        override fun getDraftUri(): Uri? {
            return contentUri
        }

        override fun attach(metaInfo: MetaInfo?) {
            // The title is set only when both it and the metadata are present. A null source
            // leaves both the source and the content class unchanged.
            if (title != null && metaInfo != null) {
                metaInfo.setTitle(title)
            }
            if (source != null) {
                metaInfo?.setSource(source)
                if (source == ContentClass.SUPER_NOTE.value) {
                    metaInfo?.setContentClass(ContentClass.SUPER_NOTE)
                    shouldShare = true
                }
            }
        }
    }
}
