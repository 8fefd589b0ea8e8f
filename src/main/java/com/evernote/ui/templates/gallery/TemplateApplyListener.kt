/*
 * Receives the save outcome of a note template apply and logs it. It then informs the JavaScript
 * side through a create-content request and, on success, moves the fragment on to the applied
 * note. Navigation is posted to the fragment's handler instead of running directly in this
 * callback.
 */
package com.evernote.ui.templates.gallery

import com.evernote.editor.bridge.template.command.ContentErrorInfo
import com.evernote.editor.bridge.template.command.CreateContentRequest
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import logging.core.Logger

class TemplateApplyListener internal constructor(
    private val fragment: TemplateGalleryFragment
) : NoteTemplateApplier.SaveResultCallback {
    override fun onSaveComplete(success: Boolean, noteGuid: String?, error: String?, isSpaceNote: Boolean, isSuperNote: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.logMessage(
                4,
                null,
                null,
                "apply template finished, success=$success, "
                        + "noteGuid=$noteGuid, error=$error"
            )
        }
        // The JavaScript side hears about both success and failure, with the error text carried in
        // ContentErrorInfo. Only navigation depends on success.
        fragment.sendMessage.sendRequest(
            CreateContentRequest(
                success,
                ContentErrorInfo(error = error)
            )
        )
            .subscribe()
        if (success) {
            fragment.mHandler.post {
                // Non-space notes open through toProcessEditor with a TemplateNoteApplyResult.
                // Space notes go to processAppliedNote with only the GUID and the super-note flag.
                if (!isSpaceNote) {
                    fragment.toProcessEditor(
                        TemplateNoteApplyResult(
                            noteGuid = noteGuid,
                            isSpaceNote = isSpaceNote,
                            isSuperNote = isSuperNote
                        )
                    )
                } else {
                    fragment.processAppliedNote(noteGuid, isSuperNote)
                }
            }
        }
    }
}
