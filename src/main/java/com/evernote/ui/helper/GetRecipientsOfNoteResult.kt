package com.evernote.ui.helper

/**
 * Recipients of a note: those resolved by user id, and those that could not be resolved.
 */
data class GetRecipientsOfNoteResult(
    val recipientsResolvedByUserId: Map<Int, NoteListHelper.NotebookRecipient>,
    val unresolvedRecipients: Map<Long, NoteListHelper.NotebookRecipient>
)
