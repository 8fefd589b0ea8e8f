/*
 * Collects, in doInBackground, the guids of linked notebooks from the first default page query
 * whose privilege is not REVOKED; onPostExecute then sets each to EMAIL_AND_NOTIFICATION on the
 * fragment and refreshes its offline state and view.
 */
package com.evernote.ui.notebook;

import com.evernote.android.room.notebook.NotebookPrivilege;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.asynctask.AsyncTaskCallback;

import java.util.ArrayList;
import java.util.List;

class NotebookEmailLoader implements AsyncTaskCallback {
    final NotebookFragment fragment;

    NotebookEmailLoader(NotebookFragment notebookFragment) {
        this.fragment = notebookFragment;
    }

    @Override
    public Object doInBackground() throws Exception {
        List guids = new ArrayList();
        // Column 5 is read as a privilege value and column 2 as the guid; the do-while reads the
        // current row before moving, so it needs the returned cursor already positioned on its
        // first row.
        NotebookQuery.QueryResult result = this.fragment.getAccount().getLinkedProvider().queryNotebookPageDefault(1, false);
        if (result != null) {
            try {
                do {
                    if (NotebookPrivilege.Companion.fromValue(result.cursor.getInt(5)) != NotebookPrivilege.REVOKED) {
                        guids.add(result.cursor.getString(2));
                    }
                } while (result.cursor.moveToNext());
            } finally {
                if (result.cursor != null) {
                    result.cursor.close();
                }
            }
        }
        return guids;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onPostExecute(Exception exception, Object obj) {
        List list = (List) obj;
        if (exception != null) {
            NotebookFragment.LOG.error("", exception);
        }
        // A failed load leaves obj null, so the loop runs only when a list was returned.
        if (list != null) {
            for (String guid : (List<String>) list) {
                this.fragment.setSubscriptionMode(guid, NotificationMode.EMAIL_AND_NOTIFICATION);
            }
        }
        // The progress dialog is dismissed in finally, so it closes even if a refresh call throws,
        // but only while the fragment is attached.
        if (this.fragment.isAttachedToActivity()) {
            try {
                this.fragment.refreshOfflineState();
                this.fragment.requestDefaultRefresh();
            } finally {
                this.fragment.progressDialog.dismiss();
            }
        }
    }
}
