/*
 * adapter.super creates the inner ItemViewHolder tied to this adapter, passing the view and
 * position.
 */
package com.evernote.sharing.profile;

import android.view.View;

class SharedMemberViewHolder extends ProfileSharingListFragment.ProfileSharedAdapter.ItemViewHolder {
    
    SharedMemberViewHolder(ProfileSharingListFragment.ProfileSharedAdapter adapter, View view, int adapterPosition) {
        adapter.super(view, adapterPosition);
	}
}
