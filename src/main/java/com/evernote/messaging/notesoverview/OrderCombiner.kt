/*
 * Pairs the latest order type with the latest reverse flag into one MessageAttachmentGroupOrder,
 * as an RxJava combining function.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.BiFunction

class OrderCombiner : BiFunction<MessageAttachmentGroup.OrderType, Boolean, MessageAttachmentGroupOrder> {
    override fun apply(orderType: MessageAttachmentGroup.OrderType, reverse: Boolean): MessageAttachmentGroupOrder {
        return MessageAttachmentGroupOrder(orderType, reverse)
    }

}
