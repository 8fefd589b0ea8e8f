/*
 * Rx function that maps each messaging RecipientItem to a ContactIdentity through
 * ThreadMessageSender.recipientItemToContact, which also decides whether the contact is inside the
 * business.
 */
package com.evernote.sharing;

import com.evernote.messaging.recipient.RecipientItem;

import io.reactivex.functions.Function;

class RecipientToMessageMapper implements Function {
    final ThreadMessageSender owner;

    RecipientToMessageMapper(ThreadMessageSender owner) {
        this.owner = owner;
    }

    @Override
    public Object apply(Object obj) throws Exception {
        return ThreadMessageSender.recipientItemToContact(this.owner, (RecipientItem) obj);
    }
}
