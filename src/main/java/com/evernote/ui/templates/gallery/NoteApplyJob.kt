package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult

/**
 * Reports the notes applied into a new space notebook to the caller of the template apply.
 */
internal class NoteApplyJob(
    private val request: TemplateApplyCallback,
    private val spaceNotebookGuid: String
) : TemplateApplier.ApplyCallback {

    override fun onFinished(noteGuid: String?, isSuperNote: Boolean) {
        request.applyParams.callback.onApplyResult(true, null,
            TemplateSpaceNotebookApplyResult(noteGuid, spaceNotebookGuid, isSuperNote))
    }
}
