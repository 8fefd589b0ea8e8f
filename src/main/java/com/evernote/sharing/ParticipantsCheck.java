/*
 * Rx predicate that runs ThreadMessageSender.validateRecipients on the incoming list, using the
 * raw items, target and access flag stored at construction.
 */
package com.evernote.sharing;

import com.evernote.message.MessageAttachment;

import java.util.List;

import io.reactivex.functions.Predicate;

class ParticipantsCheck implements Predicate {
    final ThreadMessageSender owner;
    final List itemsRaw;
    final MessageAttachment target;
    final boolean checkAccess;

    ParticipantsCheck(ThreadMessageSender owner, List list, MessageAttachment target, boolean checkAccess) {
        this.owner = owner;
        this.itemsRaw = list;
        this.target = target;
        this.checkAccess = checkAccess;
    }

    @Override
    public boolean test(Object obj) throws Exception {
        // Failure arrives as a thrown ShareException, which fails the stream. Pending contacts may
        // be removed from the incoming list in place, so later stages see the trimmed list.
        ThreadMessageSender.validateRecipients(this.owner, (List) obj, this.itemsRaw, this.target, this.checkAccess);
        return true;
    }
}
