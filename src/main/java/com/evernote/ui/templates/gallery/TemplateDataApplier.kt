/*
 * Parses a template JSON string and applies it in one of three ways, chosen by its type: SPACE
 * goes to the space applier, NOTEBOOK creates a personal or space notebook and fills it with
 * notes, and NOTE adds notes to the current notebook. Notebook creation resolves name clashes by
 * retrying with an incremented suffix, recursively for personal notebooks or through an
 * asynchronous lookup in the space. Notes are created by a TemplateApplier started with applyNext.
 * Any exception thrown while parsing or dispatching is reported to the callback as failure.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import app.db.repo.SpaceNotebookDao
import app.velvitra.update.SpaceNoteService
import app.logging.tag.TagHolder
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.client.AbstractAccount
import com.evernote.provider.NotebookUtil.NameCheckResult
import com.evernote.provider.NotebookUtil.NameCheckResult.NameError as NameErrorType
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.util.CommonUtils
import com.obnevio.voicenote.R
import io.reactivex.functions.Consumer
import logging.core.Logger
import org.json.JSONArray
import org.json.JSONObject
import io.reactivex.schedulers.Schedulers

/**
 * Use this class to apply template.
 */
class TemplateDataApplier(val account: AbstractAccount) {

    /**
     * Callback of caller.
     */
    interface ApplyCallback {
        /**
         * On failure the message is the localized generic failure text when a context is given,
         * and the result may be null.
         */
        fun onApplyResult(success: Boolean, errorMessage: String?, result: TemplateApplyResult?)

        /** The same report under the name the space applier uses; the result defaults to none. */
        fun onFinished(success: Boolean, errorMessage: String?, result: TemplateApplyResult? = null) =
            onApplyResult(success, errorMessage, result)
    }

    /**
     * Used for parsing type info.
     */
    internal enum class TemplateType(val value: String) {
        /**
         * The constant names match the JSON type strings, since parsing calls valueOf on the raw
         * text.
         */
        SPACE("SPACE"),
        NOTEBOOK("NOTEBOOK"),
        NOTE("NOTE")
    }

    /**
     * Bridges a personal notebook's TemplateApplier completion to the caller. It always reports
     * success, with the notebook name, the created guid, the template title and the space flag.
     */
    internal class NotebookApplyCallback(
        val callback: TemplateDataApplier.ApplyCallback,
        val result: NameCheckResult,
        val title: String
    ) :
            TemplateApplier.ApplyCallback {

        override fun onFinished(notebookName: String?, hasSpace: Boolean) {
            val success = true
            val error: String? = null
            callback.onApplyResult(
                success,
                error,
                TemplateNotebookApplyResult(notebookName, result.guid, title, hasSpace)
            )
        }
    }

    /**
     * What the request that creates a space notebook needs once the server answers: where to look
     * the notebook up ([reader], by its name [content] in [spaceGuid]) and what to apply into it.
     */
    internal class TemplateApplyParams(
        val reader: SpaceNotebookDao,
        val content: String,
        val spaceGuid: String,
        val destination: NoteData,
        val applier: TemplateDataApplier,
        val context: Context?,
        val notes: JSONArray,
        val callback: ApplyCallback
    )

    /**
     * Lets code outside this class restart a space notebook creation. It goes through the same
     * name lookup, so a clash still gets a suffixed name.
     */
    internal companion object {
        /** Creates the space notebook [title] in [destination]'s space again and applies [notes] into it. */
        fun applyNotes(applier: TemplateDataApplier, notes: JSONArray, title: String, destination: NoteData,
                       context: Context?, callback: ApplyCallback) {
            applier.createSpaceNotebook(notes, title, destination, context, callback)
        }
    }

    /**
     * Must be assigned before a SPACE template is applied. Otherwise reading it throws
     * UninitializedPropertyAccessException, which applyTemplate catches and reports as failure.
     */
    lateinit var spaceApplier: SpaceTemplateApplier

    /** batching create note with json object */
    private fun applyNoteTemplate(
        array: JSONArray?,
        templateArguments: NoteData,
        context: Context?,
        callback: ApplyCallback
    ) {
        // A template without a notes array cannot be applied to a note, so it fails at once.
        if (array == null) {
            callback.onApplyResult(
                false,
                context?.getString(R.string.apply_template_failed),
                null
            )
            return
        }

        // check default notebook
        val notebookGuid =
            if (!templateArguments.notebookGuid.isNullOrEmpty()) templateArguments.notebookGuid else if (!TagHolder.getTag()
                    .isNullOrEmpty()
            ) TagHolder.getTag() else account.info().defaultNotebook
        // The notebook above is chosen as the note data's notebook, then the current tag, then the
        // account default. A space guid switches the applier into space mode, with the space and
        // space notebook guids.
        val isInSpace = !templateArguments.spaceGuid.isNullOrEmpty()
        val spaceArgument = if (isInSpace) {
            val legacySpaceGuid = templateArguments.spaceGuid!!
            val spaceNotebookGuid = templateArguments.spaceNotebookGuid
            TemplateApplier.SpaceArgument(
                legacySpaceGuid,
                spaceNotebookGuid
            )
        } else {
            null
        }
        val spaceGuid = templateArguments.spaceGuid
        val isLinked = templateArguments.isLinked
        // The caller's callback is wrapped together with the in-space flag before any result
        // reaches it.
        val wrapperCallback = ApplyCallbackWrapper(callback, isInSpace)
        var applier = TemplateApplier(
            notebookGuid,
            array,
            account,
            context,
            spaceGuid,
            isLinked,
            wrapperCallback
        )
        // Starts the note creation with the space argument, which is null outside a space.
        applier.applyNext(spaceArgument)
    }

    /** Checks whether the notebook name already exists in the space. */
    private inner class SpaceNameCheckConsumer(
        private val array: JSONArray,
        private val s: String,
        private val templateArguments: NoteData,
        private val context: Context?,
        private val callback: ApplyCallback,
        private val spaceGuid: String,
        private val spaceNotebookDao: SpaceNotebookDao
    ) : Consumer<String> {
        /**
         * A non-empty name from the lookup means the title is taken, so the request goes back
         * through createSpaceNotebook with CommonUtils.incrementSuffix(s) and is looked up again.
         * An empty one leads to creating the notebook under s.
         */
        override fun accept(name: String) {
            if (name.isNotEmpty()) {
                createSpaceNotebook(
                    array,
                    CommonUtils.incrementSuffix(s),
                    templateArguments,
                    context,
                    callback
                )
            } else {
                // no notebook with this name in the space yet, create notebook and apply notes
                if (SpaceNoteService.getInstance() == null) {
                    // The shared service is created and installed on first use when none is set.
                    synchronized(SpaceNoteService::class.java) {
                        SpaceNoteService.setInstance(SpaceNoteService())
                    }
                }
                // Creates the notebook on the server. The params give the callback what it needs
                // to find the new notebook by name in the space, and the notes and destination to
                // apply into it.
                SpaceNoteService.getInstance()!!.createNotebook(spaceGuid, s, TemplateApplyCallback(
                    TemplateApplyParams(spaceNotebookDao, s, spaceGuid, templateArguments, this@TemplateDataApplier,
                        context, array, callback)))

            }
        }

    }

    /**
     * Create personal notebook then apply notes.
     *
     * @param callback the caller callback
     */
    private fun createNotebookAndApply(
        array: JSONArray?,
        title: String,
        context: Context?,
        isLinked: Boolean?,
        callback: ApplyCallback
    ) {
        // Validates the name and, when it is valid, creates the notebook. The result carries
        // either an error kind or the new guid.
        val result = account.notebooks().validateAndCreateNotebook(title, false)

        result.error?.let {
            when (it) {
                NameErrorType.NAME_EMPTY -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name should not be empty!")
                    }
                    callback.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)

                }
                NameErrorType.NAME_LONG -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name is too long!")
                    }
                    callback.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)

                }
                NameErrorType.NAME_INVALID -> {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "notebook's name is invalid!")
                    }

                    callback.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)
                }
                // Example: a taken title goes through incrementSuffix and this method runs again
                // with the new name. This repeats until validation returns no error or another
                // error kind.
                NameErrorType.NAME_EXISTS -> {
                    // name is duplicate, we will generate an new one then continue.
                    val newName = CommonUtils.incrementSuffix(title)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(
                            4, null, null,
                            "duplicate notebook name is found, generate new name and try applying, the new name is $newName"
                        )
                    }
                    //recursion to create with the new name
                    createNotebookAndApply(array, newName, context, isLinked, callback)
                }
            }
        } ?: run {
            // batching create notes
            if (array != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "batching creating note for notebook " + result.guid)
                }
                // A personal notebook has no space, so the space guid and the argument to
                // applyNext are both null. Completion comes back through NotebookApplyCallback as
                // success.
                TemplateApplier(result.guid, array, account, context, null, isLinked, NotebookApplyCallback(callback, result, title)).apply {
                    applyNext(null)
                }
            } else {
                // no notes, we directly return result to caller
                callback.onApplyResult(true, null, null)
            }
        }
    }

    /**
     * Starts the space notebook creation by looking the title up in the space on the computation
     * scheduler. The answer arrives in SpaceNameCheckConsumer, which either retries with a new
     * name or creates the notebook.
     */
    internal fun createSpaceNotebook(
        array: JSONArray?,
        title: String,
        templateArguments: NoteData,
        context: Context?,
        callback: ApplyCallback
    ) {

        if (array == null) {
            callback.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)
            return
        }
        // applyTemplate only calls this with a non-empty space guid; a null one makes the !!
        // throw.
        val spaceGuid = templateArguments.spaceGuid!!
        //use to process name duplicates or not exist
        val spaceNotebookDao = SpaceNotebookDao()
        /**
         * looks up the notebook name in the space; a non-empty result means it already exists
         */
        spaceNotebookDao.findGuidByName(title, spaceGuid)
                .subscribeOn(Schedulers.computation())
                .subscribe(
                    SpaceNameCheckConsumer(
                        array,
                        title,
                        templateArguments,
                        context,
                        callback,
                        spaceGuid,
                        spaceNotebookDao
                    )
                )
    }


    /**
     * Parse template string and apply template.
     *
     * @param templateData      template data json string
     * @param noteData argument will be used during applying
     * @param callback          caller callback
     */
    fun applyTemplate(
        templateData: String,
        noteData: NoteData,
        context: Context?,
        callback: ApplyCallback
    ) {
        try {
            val jsonObject = JSONObject(templateData)
            // optString gives an empty string for a missing type. valueOf then throws for it, or
            // for any unknown name, and the catch below reports that as failure.
            val type = TemplateType.valueOf(jsonObject.optString("type"))
            val template = jsonObject.optJSONObject("template")
            if (template == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "Internal error, missing template object!")
                }
                callback.onApplyResult(
                    false,
                    context?.getString(R.string.apply_template_failed),
                    null
                )
                return
            }
            // The expected shape is {type, template: {title, construction: {notes, notebooks}}}. A
            // missing title becomes an empty string.
            val title = template.optString("title")
            val templateStructure = template.optJSONObject("construction")
            if (templateStructure == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "Internal error, missing templateStructure object!")
                }
                callback.onApplyResult(
                    false,
                    context?.getString(R.string.apply_template_failed),
                    null
                )
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "start applying template, type is $type, title is $title")
            }
            // A missing notes array gives null. In that case a personal notebook is created empty
            // and reported as success, while space notebook and note applies fail.
            val array = templateStructure.optJSONArray("notes")
            when (type) {
                TemplateType.SPACE -> {
                    val notebooksArray = templateStructure.optJSONArray("notebooks")
                    spaceApplier.applyToSpace(context, array, notebooksArray, title, callback)
                }
                TemplateType.NOTEBOOK -> {
                    // An empty or missing space guid in the note data means a personal notebook.
                    if (noteData.spaceGuid.isNullOrEmpty()) {
                        createNotebookAndApply(array, title, context, noteData.isLinked, callback)
                    } else {
                        createSpaceNotebook(
                            array,
                            title,
                            noteData,
                            context,
                            callback
                        )
                    }
                }

                // applying template to current notebook
                TemplateType.NOTE -> applyNoteTemplate(array, noteData, context, callback)
            }
        } catch (t: Throwable) {
            // Any throw during parsing or dispatch, including a bad type or an unset spaceApplier,
            // ends in the generic failure report. Later asynchronous steps run outside this try.
            callback.onApplyResult(
                false,
                context?.getString(R.string.apply_template_failed),
                null
            )
        }
    }

}
