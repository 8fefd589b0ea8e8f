/*
 * Rx predicate over presenter recipient items: a BusinessPublishItem passes only when it is
 * published, and every other item passes. The constructor argument is not kept.
 */
package com.evernote.sharing;

import io.reactivex.functions.Predicate;

class ContactAllowedFilter implements Predicate {
    ContactAllowedFilter(NewSharingPresenter owner) {
    }

    @Override
    public boolean test(Object obj) throws Exception {
        NewSharingPresenter.RecipientItem participant = (NewSharingPresenter.RecipientItem) obj;
        if (participant instanceof BusinessPublishItem) {
            return ((BusinessPublishItem) participant).isPublished();
        }
        return true;
    }
}
