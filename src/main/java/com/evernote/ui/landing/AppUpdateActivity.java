/*
 * Shows the app-update prompt and wires its two buttons to the dismiss and update listeners. It
 * forwards permission results to PermissionHelper before the default handling. Every time the
 * screen resumes it records that the reminder was shown and logs a tracking event.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.Prefs;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.client.analytics.EventTracker2;
import com.obnevio.voicenote.R;

public class AppUpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_update_activity);
        findViewById(R.id.negative_button).setOnClickListener(new AppUpdateDismissListener(this));
        findViewById(R.id.positive_button).setOnClickListener(new AppUpdateUpdateListener(this));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper sees the result first, then the platform default runs.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only the first, so returning to the screen rewrites the
        // same flag and logs the event again.
        Prefs.writeBoolean("APP_UPDATE_REMINDER_SHOWN", true);

        EventTracker2.trackEvent("app_update", "unregistered_users_update_dialog", "shown", null);

    }

}
