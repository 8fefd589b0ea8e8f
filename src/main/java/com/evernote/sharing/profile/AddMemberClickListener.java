/*
 * Handles a tap that adds a recent contact to the sharing selection. It records an analytics
 * click, then drives the owning fragment through select, add and refresh, in that order.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class AddMemberClickListener implements View.OnClickListener {
    final int position;
    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;
    final ProfileBaseViewHolder holder;


    AddMemberClickListener(ProfileStartSharingFragment.ProfileRecentAdapter adapter, ProfileBaseViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment instanceof CooperationSpaceStartSharingFragment) {
            EventTracker2.track("SPACE", "Add_Members_page", "Click_Add", null);
        } else {
            EventTracker2.track("SHARING_NOTE", "Add_Members_page", "Click_Add", null);
        }
        // The row is marked selected before the member is added, and updateViews runs last so that
        // the redraw sees both changes.
        adapter.fragment.setItemSelected(holder, true);
        adapter.fragment.addRecentMember(position, holder);
        adapter.fragment.updateViews();
    }
}
