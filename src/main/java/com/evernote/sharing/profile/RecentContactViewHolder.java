/*
 * The qualified adapter.super call builds the inner ItemViewHolder bound to that adapter instance.
 */
package com.evernote.sharing.profile;

import android.view.View;

class RecentContactViewHolder extends ProfileStartSharingFragment.ProfileRecentAdapter.ItemViewHolder {

    RecentContactViewHolder(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int adapterPosition) {
        adapter.super(view, adapterPosition);
    }
}
