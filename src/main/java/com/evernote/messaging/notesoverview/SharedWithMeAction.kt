/*
 * Defines the closed set of user actions the shared-with-me screen emits; because the class is
 * sealed, a when over them can be exhaustive.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment.SharedWithMeFilterItem

sealed class SharedWithMeAction {
    
    data class RunSearch(
        val searchTerm: String
    ) : SharedWithMeAction()
    
    data class ChangeFilterItem(
        val filterItem: SharedWithMeFilterItem
    ) : SharedWithMeAction()
    
    /**
     * Carries no data, so one instance serves every clear.
     */
    object ClearFilterAction: SharedWithMeAction()
    
    data class ItemClick(
        val item: SharedWithMeItem
    ) : SharedWithMeAction()
    
    /**
     * OrderTypeExtractor reads orderType from this action.
     */
    data class ChangeOrderType(
        val orderType: MessageAttachmentGroup.OrderType
    ) : SharedWithMeAction()
    
    /**
     * Sets only the direction; OrderMerger resets reverse to false when the order type changes in
     * the same update.
     */
    data class ChangeSortOrder(
        val reverse: Boolean
    ) : SharedWithMeAction()
}
