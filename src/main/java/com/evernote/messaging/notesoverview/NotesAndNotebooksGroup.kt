/*
 * Sorts every shared item into one of two groups, notes or notebooks, keyed by localized labels.
 * Both labels go to MatchFirstComparator in notes-then-notebooks order, and only the primary key
 * is used to group.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.message.AttachmentType
import com.obnevio.voicenote.R

/**
 * All notes are grouped together and all notebooks are grouped together.
 */
internal class NotesAndNotebooksGroup(context: Context, queryHelper: MessageUtil) :
    NoteGroupingStrategy(
        queryHelper,
        MatchFirstComparator(context.getString(R.string.notes), context.getString(R.string.notebooks)),
        false
    ) {
    
    /**
     * Any type other than NOTE, not just notebooks, lands in the notebooks group.
     */
    override fun getPrimaryKey(note: SharedWithMeItem) =
        if (note.type == AttachmentType.NOTE) notesLabel else notebooksLabel
    
    override val usesPrimaryKeyOnly = true
    
    private val notesLabel = context.getString(R.string.notes)
    
    private val notebooksLabel = context.getString(R.string.notebooks)
    
    companion object
}
