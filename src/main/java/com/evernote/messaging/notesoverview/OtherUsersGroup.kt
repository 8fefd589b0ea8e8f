package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.SharedWithMeItem
import com.evernote.account.ContactType
import com.obnevio.voicenote.R

/**
 * All notes from the same contact appear in one group.
 * Groups are sorted alphabetically, with the "other users" group last.
 */
internal class OtherUsersGroup(context: Context, messageUtil: MessageUtil) :
    NoteGroupingStrategy(messageUtil, TitleMatchComparator<Any>(context.getString(R.string.other_users))) {
    
    /**
     * Blank or null names fall into the shared "other users" group rather than forming one group
     * each.
     */
    override fun getPrimaryKey(note: SharedWithMeItem): String? {
        val contactName = note.contactName
        return if (contactName.isNullOrBlank()) {
            otherUsersLabel
        } else if (note.contactId == note.contactName && note.contactType != ContactType.EMAIL) {
            // A contact whose name is still its id counts among the "other users",
            // unless it is an e-mail contact.
            otherUsersLabel
        } else {
            // Contacts with a real name are grouped by that exact name, so differing spelling or
            // case makes separate groups.
            note.contactName
        }
    }
    
    private val otherUsersLabel = context.getString(R.string.other_users)
    
    companion object
}
