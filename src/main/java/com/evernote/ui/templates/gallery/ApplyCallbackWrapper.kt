package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult

/**
 * Reports the notes of a note template, applied into a notebook or a space, to the caller.
 */
internal class ApplyCallbackWrapper(
    private val callback: TemplateDataApplier.ApplyCallback,
    private val isSpaceNote: Boolean
) : TemplateApplier.ApplyCallback {

    override fun onFinished(noteGuid: String?, isSuperNote: Boolean) {
        callback.onApplyResult(true, null, TemplateNoteApplyResult(noteGuid, isSpaceNote, isSuperNote))
    }
}
