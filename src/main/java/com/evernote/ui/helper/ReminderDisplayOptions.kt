/*
 * Reminder list sort and filters, defaulting to notebook sort, both filters off.
 */
package com.evernote.ui.helper

data class ReminderDisplayOptions(
    val sort: NoteListHelper.SortOrder = NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)
