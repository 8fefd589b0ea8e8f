package com.evernote.asynctask;

import com.evernote.client.AbstractAccount;
import com.evernote.client.LinkedNotebookRecord;

/**
 * Looks up a linked notebook's link record (its owner and the owner's service), off the main
 * thread, for building a link to one of its notes. The callback gets the record (null when the
 * notebook is not known) or the error.
 */
public class NoteLinkAsyncTask {

    private final AbstractAccount account;
    private final String linkedNotebookGuid;
    private final AsyncCallback<Object> callback;

    public NoteLinkAsyncTask(AbstractAccount account, String linkedNotebookGuid, AsyncCallback<Object> callback) {
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.callback = callback;
    }

    public void start() {
        new GenericAsyncTask<>(new AsyncTaskCallback<LinkedNotebookRecord>() {
            @Override
            public LinkedNotebookRecord doInBackground() {
                return account.notebooks().getLinkedNotebookLinkInfo(linkedNotebookGuid);
            }

            @Override
            public void onPostExecute(Exception error, LinkedNotebookRecord result) {
                callback.onResult(error, result);
            }

            @Override
            public void onCancelled() {
                callback.onCancelled();
            }
        }).start(null);
    }
}
