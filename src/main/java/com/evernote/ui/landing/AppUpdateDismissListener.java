/*
 * Click handler for the unregistered-user update dialog's dismiss button. It logs a dismiss
 * analytics event, then finishes the hosting activity without updating.
 */
package com.evernote.ui.landing;

import android.view.View;

import com.evernote.client.analytics.EventTracker2;

class AppUpdateDismissListener implements View.OnClickListener {
    final AppUpdateActivity activity;
    AppUpdateDismissListener(AppUpdateActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View view) {
        EventTracker2.trackEvent("app_update", "unregistered_users_update_dialog", "dismiss", null);
        activity.finish();
    }
}
