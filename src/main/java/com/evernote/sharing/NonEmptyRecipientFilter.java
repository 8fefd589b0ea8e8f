/*
 * Rx predicate that passes a messaging recipient only when its contactId is neither null nor
 * empty. The constructor argument is not kept.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.messaging.recipient.RecipientItem;

import io.reactivex.functions.Predicate;

class NonEmptyRecipientFilter implements Predicate {
    NonEmptyRecipientFilter(ThreadMessageSender owner) {
    }

    @Override
    public boolean test(Object obj) throws Exception {
        return !TextUtils.isEmpty(((RecipientItem) obj).contactId);
    }
}
