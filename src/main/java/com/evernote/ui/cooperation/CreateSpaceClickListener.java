/*
 * Click handler that opens the create-space screen from the space list's host activity, then
 * records a create-space analytics event.
 */
package com.evernote.ui.cooperation;

import android.view.View;

import com.evernote.client.analytics.EventTracker;

class CreateSpaceClickListener implements View.OnClickListener {
    final CooperationSpaceListFragment fragment;

    CreateSpaceClickListener(final CooperationSpaceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        CreateCooperationSpaceActivity.launch(this.fragment.getHostActivity());
        // The event is tracked after the launch is requested, with a null value.
        EventTracker.trackEvent("SPACE", "SpaceList_Page", "Click_Create_Space", null);
    }
}
