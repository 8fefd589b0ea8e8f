/*
 * Picks the grouping strategy that matches the order's type and returns the groups it builds for
 * the given filter text and filter item. A new strategy is built on every call, so no state
 * carries over between calls. Because groupNotes is marked as worker-thread work, createGroups
 * belongs off the main thread too.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

class NoteGroupFactory(
    private val context: Context,
    private val messageUtil: MessageUtil
) {
    fun createGroups(
        filterText: String,
        order: MessageAttachmentGroupOrder,
        filterItem: SharedWithMeFilterFragment.SharedWithMeFilterItem
    ): List<MessageAttachmentGroup> {
        val strategy = when (order.type) {
            MessageAttachmentGroupOrder.Type.BY_NOTES -> NotesGroup(messageUtil)
            MessageAttachmentGroupOrder.Type.BY_NOTES_AND_NOTEBOOKS -> NotesAndNotebooksGroup(
                context,
                messageUtil
            )
            MessageAttachmentGroupOrder.Type.TYPE_OTHER_USERS -> OtherUsersGroup(
                context,
                messageUtil
            )
        }
        return strategy.groupNotes(filterText, order, filterItem)
    }
}
