package com.evernote.messaging.notesoverview

/**
 * Comparator which sorts a [MessageAttachmentGroup] whose key matches [title] after all other groups.
 * The remaining groups are ordered alphabetically by key, ignoring case.
 */
internal class TitleMatchComparator<T>(private val title: String) : Comparator<MessageAttachmentGroup> {
    
    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        // Case is ignored, so a contact whose name equals the label in any case sorts last with
        // it.
        val t1 = o1.key.equals(title, ignoreCase = true)
        val t2 = o2.key.equals(title, ignoreCase = true)
        return when {
            t1 && t2 -> 0
            // A group matching the title counts as greater, so sorting puts it after every other
            // group.
            t1 -> 1
            t2 -> -1
            else -> o1.key.compareTo(o2.key, ignoreCase = true)
        }
    }
}
