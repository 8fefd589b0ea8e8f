package com.evernote.messaging.notesoverview

/**
 * Places the group whose key matches the match title first, ignoring case; other keys are sorted
 * alphabetically ignoring case.
 */
class MatchFirstComparator(
    private val matchTitle: String,
    private val fallbackTitle: String
) : Comparator<MessageAttachmentGroup> {
    override fun compare(o1: MessageAttachmentGroup, o2: MessageAttachmentGroup): Int {
        val o1Matches = o1.key.equals(matchTitle, ignoreCase = true)
        // o2 is tested against the match title too, so the result for a pair
        // does not depend on argument order.
        val o2Matches = o2.key.equals(matchTitle, ignoreCase = true)
        return when {
            o1Matches && o2Matches -> 0
            o1Matches -> -1
            o2Matches -> 1
            else -> o1.key.compareTo(o2.key, ignoreCase = true)
        }
    }
}
