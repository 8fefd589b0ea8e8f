/*
 * Handles taps on child rows of the home drawer list. Only one section type acts: it closes the
 * drawer, hands the child's intent to the fragment, refreshes the drawer items, and then launches
 * the intent, or shows a long toast when the row has no intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class HomeDrawerChildClickListener implements ExpandableListView.OnChildClickListener {
    final HomeDrawerFragment fragment;

    HomeDrawerChildClickListener(HomeDrawerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        HomeDrawerFragment.GroupItem section = fragment.groupItems.get(groupPosition);
        // This matches on the enum ordinal, so reordering the enum's constants changes which
        // section this case catches. Every other section returns false and leaves the click
        // unhandled.
        switch(section.type.ordinal()) {
            case 8: {
                Intent intent = section.children.get(childPosition).intent;
                fragment.drawerLayout.closeDrawer(Gravity.START);

                fragment.handleIntent(intent, true);
                fragment.refreshDrawerItems();

                // Returning true consumes the click; the null-intent path toasts and falls through
                // to false.
                if (intent != null) {
                    fragment.launchIntentForResult(intent, -1);
                    return true;
                }
                ToastUtils.showResToast(R.string.access_revoked_message, Toast.LENGTH_LONG, 0);
                break;
            }
        }
        return false;
    }
}
