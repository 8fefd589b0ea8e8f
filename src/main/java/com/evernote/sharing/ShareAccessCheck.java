/*
 * Rx predicate that runs ThreadMessageSender.checkAccessForRecipients on the incoming recipient
 * list. Denied access throws RecipientNamesException and fails the stream; otherwise the predicate
 * passes.
 */
package com.evernote.sharing;

import com.evernote.message.MessageAttachment;

import java.util.List;

import io.reactivex.functions.Predicate;

class ShareAccessCheck implements Predicate {
    final ThreadMessageSender owner;
    final MessageAttachment target;
    final String text;

    ShareAccessCheck(ThreadMessageSender owner, MessageAttachment target, String text) {
        this.owner = owner;
        this.target = target;
        this.text = text;
    }

    @Override
    public boolean test(Object obj) throws Exception {
        ThreadMessageSender.checkAccessForRecipients(this.owner, (List) obj, this.target, this.text);
        return true;
    }
}
