package com.evernote.messaging.notesoverview

import io.reactivex.functions.BiFunction

/**
 * When the order type changes, a reversed order is reset to the non-reverse state.
 */
internal object OrderMerger : BiFunction<MessageAttachmentGroupOrder, MessageAttachmentGroupOrder, MessageAttachmentGroupOrder> {
    override fun apply(old: MessageAttachmentGroupOrder, new: MessageAttachmentGroupOrder): MessageAttachmentGroupOrder {
        // Switching from TITLE to USER with reverse set yields USER not reversed; when only the
        // direction changes, reverse is kept.
        return if (old.orderType != new.orderType && new.reverse) new.copy(reverse = false) else new
    }

}
