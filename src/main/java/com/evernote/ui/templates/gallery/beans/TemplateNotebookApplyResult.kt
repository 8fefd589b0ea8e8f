/*
 * Reports an applied notebook template: the notebook's guid and name, plus its first note.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNotebookApplyResult(
        val firstNoteGuid: String?,
        val notebookGuid: String?,
        val notebookName: String?,
        val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
