package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import java.text.DateFormat
import java.util.Date

/**
 * Notes and notebooks grouped by the day they were shared, the group title being that day's date;
 * the newest day comes first (NoteGroupComparator).
 */
internal class NotesGroup(messageUtil: MessageUtil) : NoteGroupingStrategy(messageUtil) {

    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    override fun getPrimaryKey(note: SharedWithMeItem): String? = dateFormat.format(Date(note.sentAt))
}
