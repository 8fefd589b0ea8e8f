/*
 * RxJava mapper that takes a notebook GUID, stores it on the fragment as notebookGuid2, and then
 * looks up that notebook's record using the fragment's isLinked flag.
 */
package com.evernote.ui;

import io.reactivex.functions.Function;

class SearchQueryMapper implements Function {
    final NoteListFragment.QuerySubscriber owner;

    SearchQueryMapper(NoteListFragment.QuerySubscriber querySubscriber) {
        this.owner = querySubscriber;
    }

    public Object apply(Object value) throws Exception {
        String notebookGuid = (String) value;
        this.owner.fragment.notebookGuid2 = notebookGuid;
        return this.owner.fragment.getAccount().notebookHelper().findNotebookRecord(notebookGuid, this.owner.fragment.isLinked);
    }
}
