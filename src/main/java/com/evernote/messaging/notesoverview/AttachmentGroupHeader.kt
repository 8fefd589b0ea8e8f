package com.evernote.messaging.notesoverview

/**
 * The title row above one group of the shared-with-me list.
 */
object AttachmentGroupHeader {

    /** What the row shows: the group's title and how many items follow it. */
    data class Header(val title: String, val itemCount: Int) {
        constructor(group: MessageAttachmentGroup) : this(group.title, group.items.size)
    }
}
