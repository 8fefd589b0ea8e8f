/*
 * Opens sharing settings when its view is tapped, after logging an analytics click whose category
 * depends on whether the fragment is a cooperation-space one.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class StartSharingSettingsClickListener implements View.OnClickListener {
    final boolean enabled;
    final ProfileStartSharingFragment fragment;

    StartSharingSettingsClickListener(ProfileStartSharingFragment fragment, boolean enabled) {
        this.fragment = fragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        if (fragment instanceof CooperationSpaceStartSharingFragment) {
            EventTracker2.track("SPACE", "Add_Members_page", "Click_Share_Setting", null);
        } else {
            EventTracker2.track("SHARING_NOTE",
                    "Add_Members_page",
                    "Click_Share_Seting",
                    null);
        }
        // The enabled flag is captured at construction and passed through unchanged, so the
        // settings shown reflect the state when the listener was made.
        fragment.showSharingSettings(enabled);
    }
}
