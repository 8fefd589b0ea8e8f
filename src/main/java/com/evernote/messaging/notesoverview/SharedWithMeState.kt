/*
 * Holds one immutable snapshot of what the shared-with-me screen shows: the grouped items, the
 * current order, the filter, and the loading and empty-state flags.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.SharedWithMeFilterItem

data class SharedWithMeState(
    val attachmentGroups: List<MessageAttachmentGroup>,
    val order: MessageAttachmentGroupOrder,
    val renderedFilterItem: RenderedFilterItem,
    val showEmptyState: Boolean,
    val showFilterEmptyState: Boolean,
    val showFle: Boolean,
    val isContentLoading: Boolean
) {
    
    /**
     * Wraps a nullable filter item, so having no filter is still a non-null value.
     */
    data class RenderedFilterItem(
        val filterItem: SharedWithMeFilterItem?
    )
}
