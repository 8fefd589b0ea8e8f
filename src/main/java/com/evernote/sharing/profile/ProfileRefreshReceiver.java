/*
 * Asks its fragment to refresh data on every received intent, regardless of the intent's action or
 * extras.
 */
package com.evernote.sharing.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProfileRefreshReceiver extends BroadcastReceiver {
    final ProfileBaseFragment fragment;

    ProfileRefreshReceiver(ProfileBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshData();
    }
}
