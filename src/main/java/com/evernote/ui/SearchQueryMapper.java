package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Stores the emitted notebook GUID on the fragment before mapping it to the matching notebook.
 */
class SearchQueryMapper implements Function {
    final NoteListFragment.QuerySubscriber owner;

    SearchQueryMapper(NoteListFragment.QuerySubscriber querySubscriber) {
        this.owner = querySubscriber;
    }

    public Object apply(Object obj) throws Exception {
        String str = (String) obj;
        this.owner.fragment.notebookGuid2 = str;
        return this.owner.fragment.getAccount().notebookHelper().findNotebookRecord(str, this.owner.fragment.isLinked);
    }
}
