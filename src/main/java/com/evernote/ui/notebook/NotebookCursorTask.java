package com.evernote.ui.notebook;

import android.database.Cursor;
import android.os.Bundle;

import com.evernote.asynctask.AsyncTaskCallback;

/**
 * Runs once when the notebook screen enters a selection mode: reads, for every notebook the screen
 * lists, the time its notes last changed (the times the offline and subscription rows show), then
 * marks the notebook data as loaded and closes the "please wait" dialog.
 */
class NotebookCursorTask implements AsyncTaskCallback<Bundle> {
    private final NotebookFragment fragment;

    NotebookCursorTask(NotebookFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Bundle doInBackground() throws Exception {
        NotebookQuery query = new NotebookQuery(fragment.getAccount());
        NotebookQuery.QueryResult result = fragment.shouldInterceptBack()
                ? query.queryBusinessNotebooks(4, false, false, false)
                : query.queryPersonalNotebooks(4, false, false, false);
        Bundle times = new Bundle();
        Cursor cursor = result.cursor;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int guidColumn = cursor.getColumnIndex("guid");
                int timeColumn = cursor.getColumnIndex("last_note_change_date");
                do {
                    if (guidColumn >= 0 && timeColumn >= 0 && !cursor.isNull(timeColumn)) {
                        times.putLong(cursor.getString(guidColumn), cursor.getLong(timeColumn));
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return times;
    }

    @Override
    public void onPostExecute(Exception error, Bundle times) {
        if (error != null) {
            NotebookFragment.LOG.error("notebook times could not be read", error);
        } else if (times != null) {
            synchronized (fragment.lastSyncTimes) {
                fragment.lastSyncTimes.putAll(times);
            }
            fragment.notebookSyncDone = true;
        }
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
        }
        if (fragment.isAttachedToActivity()) {
            fragment.refreshOfflineState();
        }
    }
}
