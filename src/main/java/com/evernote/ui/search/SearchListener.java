package com.evernote.ui.search;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Callbacks a search screen offers to its list; isValidQuery returns a boxed Boolean, so callers
 * must allow for null.
 */
public interface SearchListener {

    boolean isSavedSearch(String query);

    void setQueryText(String query);

    View getListView();

    void onScrollChanged(int scrollState, @Nullable View view);

    Boolean isValidQuery(String query);
}
