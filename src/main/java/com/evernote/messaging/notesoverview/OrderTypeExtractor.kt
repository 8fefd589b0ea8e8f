/*
 * Maps a ChangeOrderType action to its order type, so an action stream can drive ordering.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object OrderTypeExtractor : Function<SharedWithMeAction.ChangeOrderType, MessageAttachmentGroup.OrderType> {
    override fun apply(action: SharedWithMeAction.ChangeOrderType) = action.orderType

}
