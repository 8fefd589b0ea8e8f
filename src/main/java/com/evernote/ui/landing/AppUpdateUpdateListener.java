/*
 * Click handler for the unregistered-user update dialog's update button. It logs an update event,
 * hands the activity to AppInstaller to start the app update, then finishes the activity.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.common.util.AppInstaller;

class AppUpdateUpdateListener implements View.OnClickListener {
    final AppUpdateActivity activity;

    AppUpdateUpdateListener(AppUpdateActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        EventTracker2.trackEvent("app_update", "unregistered_users_update_dialog", "update", null);
        AppInstaller.updateCurrentApp(this.activity);
        this.activity.finish();
    }
}
