/*
 * Looks up a notebook's row id for a GUID through the account's linked provider, passing the
 * loader's extra argument; the lookup runs only when call() is invoked, for example on a
 * background executor.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class NotebookGuidCallable implements Callable {
    final NotebooksPreferenceFragment.NotebookInfoLoader owner;
    final String guid;

    NotebookGuidCallable(NotebooksPreferenceFragment.NotebookInfoLoader notebookInfoLoader, String guid) {
        this.owner = notebookInfoLoader;
        this.guid = guid;
    }

    @Override
    public Object call() throws Exception {
        return this.owner.account.getLinkedProvider().getNotebookRowId(this.guid, this.owner.extra);
    }
}
