package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem

data class MessageAttachmentGroup(
    val items: List<SharedWithMeItem>,
    
    /**
     * Key by which groups are compared when sorting.
     */
    val key: String,
    
    /**
     * The title of the group.
     */
    val title: String
) {
    /**
     * A group with three items takes four rows, its title row included.
     */
    val displayCount: Int = items.size + 1 // +1 for the title row
    
    /**
     * Each order type carries the label reported to analytics.
     */
    enum class OrderType(val gaLabel: String) {
        DATE_SHARED("share_date"),
        TITLE("title"),
        USER("shared_by")
    }
    
    enum class GroupItemType {
        GROUP_TITLE,
        NOTE,
        NOTEBOOK
    }
}
