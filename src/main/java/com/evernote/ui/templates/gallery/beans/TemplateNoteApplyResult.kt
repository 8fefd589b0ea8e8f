/*
 * Reports one applied template note: its guid and whether it is a space or super note.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNoteApplyResult(
    val noteGuid: String?,
    val isSpaceNote: Boolean,
    val isSuperNote: Boolean
) : TemplateApplyResult()
