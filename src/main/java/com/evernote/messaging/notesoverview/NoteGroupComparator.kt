package com.evernote.messaging.notesoverview

/**
 * Orders groups by their most recent share, newest first; groups shared at the same time keep the
 * order of their keys.
 */
object NoteGroupComparator : Comparator<MessageAttachmentGroup> {

    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        val newest1 = o1.items.maxOfOrNull { it.sentAt } ?: 0L
        val newest2 = o2.items.maxOfOrNull { it.sentAt } ?: 0L
        return if (newest1 != newest2) newest2.compareTo(newest1) else o1.key.compareTo(o2.key)
    }
}
