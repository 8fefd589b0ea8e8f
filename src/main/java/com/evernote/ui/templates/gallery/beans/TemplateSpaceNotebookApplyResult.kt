/*
 * Result of applying a template to a space notebook: two nullable guids and a super-note flag.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceNotebookApplyResult(
    val firstNoteGuid: String?,
    val spaceNotebookGuid: String?,
    val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
