/*
 * Builds sorted groups of shared-with-me items. It fetches the items that match the text, type and
 * sender filters, puts each one in a bucket under a key from the subclass, then sorts the buckets.
 * Subclasses supply getPrimaryKey and may supply getSecondaryKey, which is used only when they
 * override usesPrimaryKeyOnly to false.
 */
package com.evernote.messaging.notesoverview

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import com.evernote.messaging.SharedWithMeItem
import com.evernote.message.AttachmentType

/**
 * The comparator and the shouldReverse flag let a subclass change the group order or ignore the
 * reversed setting.
 */
abstract class NoteGroupingStrategy protected constructor(
    private val messageUtil: MessageUtil,
    private val noteGroupComparator: Comparator<MessageAttachmentGroup> = DEFAULT_COMPARATOR,
    private val shouldReverse: Boolean = true
) {
    protected open val isSortEnabled: Boolean
        get() = true

    protected open val usesPrimaryKeyOnly: Boolean
        get() = true

    @WorkerThread
    fun groupNotes(
        filterText: String,
        order: MessageAttachmentGroupOrder,
        filterItem: SharedWithMeFilterFragment.SharedWithMeFilterItem
    ): List<MessageAttachmentGroup> {
        val noteAttachmentMap =
            LinkedHashMap<String, Pair<ArrayList<SharedWithMeItem>, MessageAttachmentGroup>>()

        // Filter type positions: 0 notes only, 1 notebooks only, 2 a single sender, others everything.
        val filterTypeOrdinal = filterItem.type.ordinal

        val selectedTypeForTypeFilter = when (filterTypeOrdinal) {
            0 -> AttachmentType.NOTE
            1 -> AttachmentType.NOTEBOOK
            else -> null
        }

        // -1 means no sender filter; it is used unless the filter is the sender kind and has a
        // sender.
        val selectedUser = when (filterTypeOrdinal) {
            2 -> filterItem.sender?.userId ?: -1
            else -> -1
        }

        for (attachment in messageUtil.getSharedWithMeItems(filterText, order, selectedUser, selectedTypeForTypeFilter)) {
            val primaryKey = getPrimaryKey(attachment)
            if (primaryKey == null) {
                continue
            }

            val key = if (usesPrimaryKeyOnly) {
                primaryKey
            } else {
                getSecondaryKey(attachment, primaryKey)
            }
            if (key == null) {
                continue
            }

            // The LinkedHashMap keeps groups in first-seen order, which is the final order when
            // sorting is disabled; each group's items start empty and are filled in below.
            val group = noteAttachmentMap.getOrPut(key) {
                Pair(
                    ArrayList(),
                    MessageAttachmentGroup(emptyList(), primaryKey, key)
                )
            }
            group.first.add(attachment)
        }

        var groups = noteAttachmentMap.values.map { pair ->
            pair.second.copy(items = pair.first)
        }

        // Reversal happens after sorting and needs both shouldReverse and order.isReversed; with
        // sorted groups A, B, C a reversed order yields C, B, A.
        if (isSortEnabled) {
            groups = groups.sortedWith(noteGroupComparator)
                .let { if (shouldReverse && order.isReversed) it.reversed() else it }
        }

        return groups
    }

    @Nullable
    protected abstract fun getPrimaryKey(note: SharedWithMeItem): String?

    @Nullable
    protected open fun getSecondaryKey(note: SharedWithMeItem, key: String): String? = null

    companion object {
        private val DEFAULT_COMPARATOR = NoteGroupComparator
    }
}
