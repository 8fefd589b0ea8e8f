package com.evernote.ui.note.history

import com.evernote.Evernote
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.util.AppLocator
import logging.core.Logger

/**
 * Saves a version of a note (its ENML and resources) as a new note, in the notebook (and space)
 * of the note it came from.
 */
class HistoryDraftSaver {

    /** Told once the new note has been written. */
    interface SaveCallback : com.evernote.note.composer.draft.SaveCallback

    /**
     * Writes the note [guid] titled [title] into [notebookGuid] (a linked notebook's guid for a
     * shared note; the default notebook when it is unknown) on the draft's own thread;
     * [velviTraGuid] is the space it is in, if any.
     */
    fun saveDraft(
        title: String, notebookGuid: String?, guid: String, velviTraGuid: String?,
        enml: String?, resources: List<DraftResource>?, callback: SaveCallback
    ) {
        val account = AppLocator.accountManager().activeOrDefaultAccount
        val notebook = notebookGuid?.takeIf { it.isNotEmpty() } ?: account.info().defaultNotebookGuid
        val linked = account.notebookHelper().isLinkedNotebook(notebook)
        val handler = object : DefaultDraftHandler() {
            override fun readEnml(): String? = enml

            override fun getDraftResources(): List<DraftResource>? = resources

            override fun attach(metaInfo: MetaInfo?) {
                metaInfo?.setTitle(title)
            }

            override fun update(error: String?, noteGuid: String?, simpleRichText: Boolean) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "##### HistoryDraftSaver saved $guid: $error")
                }
            }
        }
        DraftNewNote(Evernote.getEvernoteApplicationContext(), guid, notebook, linked, false, handler, account,
            velviTraGuid?.takeIf { it.isNotEmpty() })
            .requestSave(true, false, callback, false)
    }
}
