/*
 * Turns a tag name into its guid with a one-row tag search, then posts a task to the fragment's
 * handler. That task opens the tag's note list, or it falls back to the search in the extras
 * bundle when no single match was found or opening failed. The business-search flag is read once.
 * It selects the tag search and is also passed on as IS_BUSINESS_TAG. The cursor is closed before
 * the task is posted.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.tags.TagTreeCursor;

class OpenTagRunnable implements Runnable {
    final SearchListFragment fragment;

    final Bundle extras;

    final String tagName;

    OpenTagRunnable(SearchListFragment fragment, String tagName, Bundle extras) {
        this.fragment = fragment;
        this.tagName = tagName;
        this.extras = extras;
    }

    @Override
    public void run() {
        String tagGuid = null;
        final boolean isLinkedNote = fragment.searchHost.isBusinessSearch();
        TagTreeCursor cursor = null;
        try {
            cursor =
                    fragment.getAccount().getTagHelper().searchTags(tagName, 1, isLinkedNote, true);
            // A match needs exactly one row. An exception from searchTags or from reading the
            // cursor is caught below, leaving the guid null.
            if (cursor.getCount() == 1 && cursor.moveToPosition(0)) {
                tagGuid = cursor.getGuid();
            } else {
                SearchListFragment.LOGGER.debug("openTagAsync(): no singe guid found for given tag: " + tagName, null);
            }
        } catch (Exception e) {
            SearchListFragment.LOGGER.error("openTagAsync(): Error:", e);
        } finally {
            // Closed in finally on every path, including when the search threw after returning a
            // cursor.
            if (cursor != null) {
                cursor.close();
            }
        }


        final String finalGuid = tagGuid;

        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (finalGuid != null) {
                        Intent intent = new Intent();
                        intent.setClass(fragment.mActivity, DrawerNoteListActivity.class);
                        intent.putExtra("NAME", tagName);
                        intent.putExtra("KEY", finalGuid);

                        // Example: extras holding LINKED_NB "abc" give 10 even for a non-business
                        // user. An empty or missing LINKED_NB on a non-business account gives 1.
                        if (!TextUtils.isEmpty(extras.getString("LINKED_NB")) ||
                                fragment.getAccount().getAccountInfo().isBusinessUser()) {
                            intent.putExtra("FILTER_BY", 10);
                        } else {
                            intent.putExtra("FILTER_BY", 1);
                        }

                        intent.putExtra("IS_BUSINESS_TAG", isLinkedNote);

                        fragment.launchIntentForResult(intent, -1);


                        // Returning skips the fallback search, which runs only when no guid was
                        // found or an exception was thrown.
                        return;
                    }
                } catch (Exception e) {
                    SearchListFragment.LOGGER.error("openTagAsync(): Exception when opening note list!", e);
                }
                fragment.searchHost.doSearch(extras);
            }
        });
    }
}
