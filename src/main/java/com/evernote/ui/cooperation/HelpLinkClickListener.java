/*
 * Opens a fixed help article in the in-app web activity when the help link on the space list is
 * clicked.
 */
package com.evernote.ui.cooperation;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.ui.WebActivity;

class HelpLinkClickListener implements View.OnClickListener {
    final CooperationSpaceListFragment fragment;

    HelpLinkClickListener(final CooperationSpaceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        final Intent plainIntent = WebActivity.createPlainIntent(this.fragment.mActivity, Uri.parse("https://help.example/hc/articles/134591"));
        // Starts from the fragment's mActivity field, not getHostActivity as the other listeners
        // here do.
        this.fragment.mActivity.startActivity(plainIntent);
    }
}
