/*
 * Space row holder; it adds no members to the inner ItemViewHolder it builds.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentSpaceViewHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ItemViewHolder {

    RecentSpaceViewHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int adapterPosition) {
        adapter.super(view, adapterPosition);
    }
}
