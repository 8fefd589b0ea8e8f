/*
 * Runs off the UI path to check whether the account has any saved search history or saved search
 * definitions. The definitions query runs only when the history query finds no rows. If neither
 * finds a row, a task is posted to the fragment's handler that disables the history preference. A
 * failing query is logged and counted as empty.
 */
package com.evernote.ui;

import android.database.Cursor;

import com.evernote.publicinterface.NoteProviderUris;

class HistoryPrefRunnable implements Runnable {

    final SearchAndStoragePreferenceFragment fragment;

    HistoryPrefRunnable(final SearchAndStoragePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Cursor c = null;
        boolean hasHistory = false;
        try {
            // Only the row count matters, so the projection asks for just the _id column.
            c = fragment.getAccount().queryHelper().query(NoteProviderUris.SearchHistory.CONTENT_URI, new String[]{
                    "_id"
            }, null, null, null);
            if (c != null) {
                hasHistory = c.getCount() > 0;
            }
        } catch (Exception e) {
            SearchAndStoragePreferenceFragment.LOGGER.error("initHistoryPref::error" + e.toString(), null);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A single non-empty table is enough to keep the preference enabled, so the second query
        // is skipped then.
        if (!hasHistory) {
            try {
                c = fragment.getAccount().queryHelper().query(NoteProviderUris.SearchDefinitions.CONTENT_URI, new String[]{
                        "_id"
                }, null, null, null);
                if (c != null) {
                    hasHistory = c.getCount() > 0;
                }
            } catch (Exception e) {
                SearchAndStoragePreferenceFragment.LOGGER.error("initHistoryPref::error", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        // No stored searches at all: disable the history preference on the UI thread
        if (!hasHistory) {
            fragment.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchAndStoragePreferenceFragment fragment = HistoryPrefRunnable.this.fragment;
                    // The fragment can be destroyed between posting and running, and the
                    // preference is left alone in that case.
                    if (!fragment.destroyed) {
                        EvernotePreferenceActivity.disablePreference(fragment.historyPreference);
                    }
                }
            });
        }
    }
}
