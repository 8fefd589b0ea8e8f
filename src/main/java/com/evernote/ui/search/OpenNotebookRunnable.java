/*
 * Turns a notebook name into its guid, then posts a task to the fragment's handler. That task
 * either opens the notebook's note list or falls back to the search described by the extras
 * bundle. For business searches the lookup uses the notebook helper's filtered query, and
 * otherwise it uses the flag query, each limited to one row. A result counts only when exactly one
 * row comes back. The cursor is closed before the task is posted, so only the extracted strings
 * reach the handler task.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.ui.phone.DrawerNoteListActivity;

class OpenNotebookRunnable implements Runnable {
    final SearchListFragment fragment;
    final Bundle extras;
    final String notebookName;

    OpenNotebookRunnable(SearchListFragment fragment, String notebookName, Bundle extras) {
        this.fragment = fragment;
        this.notebookName = notebookName;
        this.extras = extras;
    }

    @Override
    public void run() {
        String notebookGuid = null;
        NotebookQuery.QueryResult result = null;
        String linkedNb = null;
        // On the non-business branch this flag is passed as the linked argument, so there it is
        // always false.
        final boolean isLinkedNotebook = fragment.searchHost.isBusinessSearch();
        try {
            if (isLinkedNotebook) {
                result =
                        fragment.getAccount().getNotebookHelper().queryNotebookPageFiltered(notebookName, 1, true);
            } else {
                result =
                        fragment.getAccount().getNotebookHelper().queryNotebookPageFlags(notebookName, 1, true, isLinkedNotebook);
            }
            // Zero rows and several rows are treated alike: the guid stays null and the posted
            // task falls back to search. Column 2 supplies the guid and column 8 the
            // linked-notebook value.
            if (result != null && result.cursor.getCount() == 1 && result.cursor.moveToPosition(0)) {
                notebookGuid = result.cursor.getString(2);
                linkedNb = result.cursor.getString(8);
            } else {
                SearchListFragment.LOGGER.debug("openNotebookAsync(): no single guid found for given notebook name: " + notebookName, null);
            }
        } catch (Exception e) {
            SearchListFragment.LOGGER.error("openNotebookAsync(): Error:", e);
        } finally {
            // Closing in finally releases the cursor on a match, on no match and after an
            // exception.
            if (result != null && result.cursor != null) {
                result.cursor.close();
            }
        }

        // These are copied into finals so that the anonymous runnable can capture them.
        final String finalGuid = notebookGuid;
        final String finalLinkedNb = linkedNb;

        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (finalGuid != null) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.mActivity, DrawerNoteListActivity.class);
                        intent.putExtra("NAME", notebookName);
                        intent.putExtra("KEY", finalGuid);
                        intent.putExtra("LINKED_NB", finalLinkedNb);
                        intent.putExtra("FILTER_BY", 2);
                        // The business flag is taken from the caller's extras, with false as the
                        // default when it is absent.
                        intent.putExtra("IS_BUSINESS_NB", extras.getBoolean("IS_BUSINESS_NB", false));

                        fragment.launchIntentForResult(intent, -1);


                        // Returning here means the fallback search below runs only when no guid
                        // was found or when building or launching the intent threw.
                        return;
                    }
                } catch (Exception e) {
                    SearchListFragment.LOGGER.error("openTagAsync(): Exception when opening note list!", e);
                }
                // Fallback: the original search request is run with the same extras.
                fragment.searchHost.doSearch(extras);
            }
        });

    }

}
