/*
 * Creates a space from a template: after a network check and a title lookup, it asks the server
 * for the space's notebooks, applies the loose template notes, then fills each returned notebook
 * with its matching template notes one at a time. Work is chained through callbacks: the note
 * applier's completion starts a NotebookQueueWorker, and each notebook's completion pulls the next
 * one from a shared queue. Failure paths report false with the apply_template_failed string, while
 * draining the queue reports true with a TemplateSpaceApplyResult.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.retrofit.bean.velvitra.NoteBookBean
import com.obnevio.voicenote.R
import app.velvitra.update.VelviTraRepository
import app.db.repo.VelviTraDao
import logging.core.Logger
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray
import java.util.LinkedList

class SpaceTemplateApplier(val account: AbstractAccount) {

    /**
     * Fails at once, with no lookup, when the network is unreachable; otherwise it subscribes to
     * the title check on a computation thread.
     */
    fun applyToSpace(context: Context?, notesJsonArray: JSONArray?, spaceJsonArray: JSONArray?, title: String, callback: TemplateDataApplier.ApplyCallback) {
        if (DeviceHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onFinished(false, context?.getString(R.string.apply_template_failed))
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "apply template to space, spaceTitle is $title")
            }
            VelviTraDao()
                    .isSpaceTitleTaken(title)
                    .subscribeOn(Schedulers.computation())
                    .subscribe({ isTaken ->
                        // both outcomes go on to create the space
                        if (!isTaken) {
                            createSpace(context, notesJsonArray, spaceJsonArray, title, callback)
                        } else {
                            createSpace(context, notesJsonArray, spaceJsonArray, title, callback)
                        }
                    }, { throwable ->
                        Logger.logThrowable(6, null, throwable, null)
                        // An error from the title lookup ends the whole apply as a failure, and no
                        // space is requested.
                        callback.onFinished(false, context?.getString(R.string.apply_template_failed))
                    })
        }
    }

    /**
     * One notebook parsed from the template: its bookName and the raw notes array to apply into
     * it.
     */
    private data class NotebookModel(
            val name: String,
            val notes: JSONArray
    )

    /**
     * Parses the template notebooks, requests the space with their names, then runs the note and
     * notebook steps. Any exception thrown before the request subscribes, such as a non-object
     * entry in spaceJsonArray, lands in the outer catch and reports failure.
     */
    private fun createSpace(
            context: Context?,
            notesJsonArray: JSONArray?,
            spaceJsonArray: JSONArray?,
            spaceTitle: String,
            callback: TemplateDataApplier.ApplyCallback
    ) {
        try {
            // parse the notebooks described by the template
            val notebookModels = ArrayList<NotebookModel>()
            if (spaceJsonArray != null) {
                for (i in 0 until spaceJsonArray.length()) {
                    val notebookJson = spaceJsonArray.getJSONObject(i)
                    // A notebook without a notes array is logged and skipped, so the rest of the
                    // template still applies; a missing bookName becomes an empty string through
                    // optString.
                    try {
                        val name = notebookJson.optString("bookName")
                        val notes = notebookJson.getJSONArray("notes")
                        notebookModels.add(
                                NotebookModel(
                                name = name,
                                notes = notes
                        ))
                    } catch (e: Throwable) {
                        Logger.logThrowable(3, null, e, null)
                    }
                }
            }
            // request server to create space and space notebooks
            val notebookNames: List<String> = notebookModels.map { it.name }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "Request server to create space and space notebooks")
            }
            // Lazily creates the shared repository with a double check under a class lock, so
            // concurrent callers build only one instance.
            if (VelviTraRepository.instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    if (VelviTraRepository.instance == null) VelviTraRepository.instance = VelviTraRepository()
                }
            }
            // The notebook names are sent with the title; a null notebooks list in the response is
            // treated as empty, which makes the worker report success at once.
            VelviTraRepository.instance!!
                    .getSpaceNotebookNames(spaceTitle, notebookNames).map { it.notebooks.orEmpty() }
                    .subscribe(
                            { spaceNotebooks: List<NoteBookBean> ->
                                // prepare space notebooks
                                val queue = LinkedList<NoteBookBean>().apply {
                                    addAll(spaceNotebooks)
                                }
                                // Loose notes are applied first, and their completion starts the
                                // notebook phase whatever its outcome. The space title is passed
                                // as both the guid and the name that the worker reports.
                                applyNotes(context, spaceTitle, notesJsonArray, object : TemplateApplier.ApplyCallback {
                                    override fun onFinished(noteGuid: String?, isSuperNote: Boolean) {
                                        NotebookQueueWorker(
                                                context = context,
                                                spaceGuid = spaceTitle,
                                                spaceName = spaceTitle,
                                                queue = queue,
                                                notebookModels = notebookModels,
                                                callback = callback
                                        ).applyNextNotebook()
                                    }
                                })
                            },
                            { throwable ->
                                throwable.printStackTrace()
                                // Server or stream errors end the apply as a failure before any
                                // note is created.
                                callback.onFinished(false, context?.getString(R.string.apply_template_failed))
                            })
        } catch (e: Throwable) {
            Logger.logThrowable(6, null, e, null)
            callback.onFinished(false, context?.getString(R.string.apply_template_failed))
        }
    }

    /**
     * With no notes it calls back immediately, so the notebook phase still runs; otherwise it
     * applies them through TemplateApplier with the account's default notebook and a SpaceArgument
     * that carries no space notebook guid.
     */
    private fun applyNotes(context: Context?, spaceGuid: String, notesJsonArray: JSONArray?, callback: TemplateApplier.ApplyCallback) {
        if (notesJsonArray == null || notesJsonArray.length() == 0) {
            callback.onFinished(null, false)
        } else {
            val notebook = account.info().defaultNotebook
            TemplateApplier(
                    notebook,
                    notesJsonArray,
                    account,
                    context,
                    null,
                    false,
                    callback = callback
            ).applyNext(TemplateApplier.SpaceArgument(spaceGuid, null))
        }
    }

    /**
     * Walks the server's notebook queue, applies each notebook's template notes and reports
     * success once the queue is empty. As an inner class it reads the outer account for the
     * default notebook.
     */
    private inner class NotebookQueueWorker(
            private val context: Context?,
            private val spaceGuid: String,
            private val spaceName: String?,
            private val queue: LinkedList<NoteBookBean>,
            private val notebookModels: List<NotebookModel>,
            private val callback: TemplateDataApplier.ApplyCallback
    ) {

        /**
         * Synchronized so that a completion arriving on another thread cannot poll the queue at
         * the same time as this call.
         */
        @Synchronized
        fun applyNextNotebook() {
            val notebook = queue.poll()
            if (notebook == null) {
                callback.onFinished(true, null, TemplateSpaceApplyResult(spaceGuid, spaceName))
                return
            }
            // Notebooks are matched to template models by name, and with duplicate names the first
            // model wins. Example: the server returns A and B and the template has only A, so A
            // gets its notes, B is skipped, and success follows.
            val notebookModel = notebookModels.find { it.name == notebook.name }
            if (notebookModel == null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "unable to find corresponding notebook model for notebook ${notebook.name}")
                }
                // Recurses to skip this notebook; the queue has already shrunk, so the recursion
                // ends.
                applyNextNotebook()
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start creating notes for space notebook ${notebook.name}")
            }
            TemplateApplier(
                    account.info().defaultNotebook,
                    notebookModel.notes,
                    account,
                    context,
                    null,
                    false,
                    callback = object : TemplateApplier.ApplyCallback {
                        // Each notebook's completion, successful or not, advances to the next
                        // notebook, so notebooks are filled strictly one after another.
                        override fun onFinished(noteGuid: String?, isSuperNote: Boolean) {
                            applyNextNotebook()
                        }
                    }
            ).applyNext(
                    TemplateApplier.SpaceArgument(
                            spaceGuid = spaceGuid,
                            spaceNotebookGuid = notebook.guid
                    )
            )
        }
    }
}
