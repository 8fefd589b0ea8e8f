/*
 * RxJava filter that lets a search string through only when it differs from the search terms of
 * the fragment's current note filter.
 */
package com.evernote.ui;

import io.reactivex.functions.Predicate;

class DifferentQueryFilter implements Predicate {
    final NoteListFragment.QuerySubscriber owner;

    DifferentQueryFilter(NoteListFragment.QuerySubscriber querySubscriber) {
        this.owner = querySubscriber;
    }

    public boolean test(Object obj) throws Exception {
        return !((String) obj).equals(this.owner.fragment.buildNoteFilter().getSearchTerms());
    }
}
