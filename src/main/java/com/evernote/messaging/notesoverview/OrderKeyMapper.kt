/*
 * Maps a group order to just its isReversed flag, dropping its type.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object OrderKeyMapper : Function<MessageAttachmentGroupOrder, Any> {
    override fun apply(order: MessageAttachmentGroupOrder): Any {
        return order.isReversed
    }
}
