/*
 * Retry button handler on the error layout that reloads the fragment's current space items through
 * loadItems.
 */
package com.evernote.ui.cooperation;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final RefreshableListFragment fragment;

    RefreshClickListener(final RefreshableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        this.fragment.loadItems(this.fragment.spaceItems);
    }
}
