/*
 * Logs an analytics click when the tab at index 1 is selected; other tabs, and unselect or
 * reselect events, do nothing.
 */
package com.evernote.sharing.profile;

import com.evernote.client.analytics.EventTracker2;
import com.google.android.material.tabs.TabLayout;

class ProfileMyMessageTabListener implements TabLayout.BaseOnTabSelectedListener {

    ProfileMyMessageTabListener(ProfileMyMessageContainerFragment fragment) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(tab.getPosition() == 1) {
            EventTracker2.track("SHARING_NOTE", "My_Message_page", "Click_WorkChat", null);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
