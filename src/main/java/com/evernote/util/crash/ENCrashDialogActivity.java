/*
 * Crash prompt screen. Choosing to help fix the issue passes the start-activity and legal-copy
 * extras on to SendCrashWithLogsActivity, which then decides whether logs are sent. Any other way
 * of destroying the screen sends the stored crashes without logs, unless the screen was recreated
 * from saved state.
 */
package com.evernote.util.crash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.evernote.util.ErrorReporter;
import com.obnevio.voicenote.R;

public class ENCrashDialogActivity extends Activity {

    /**
     * Cleared once the crash is handed off, or when the screen is recreated; onDestroy reads it.
     */
    protected boolean crashPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crash_dialog);

        final Intent crashIntent = new Intent(this, SendCrashWithLogsActivity.class);
        if (getIntent().hasExtra("EXTRA_START_ACTIVITY")) {
            crashIntent.putExtra("EXTRA_START_ACTIVITY", (Parcelable) getIntent().getParcelableExtra("EXTRA_START_ACTIVITY"));
        }

        if (getIntent().hasExtra("EXTRA_CRASH_LEGAL_COPY")) {
            crashIntent.putExtra("EXTRA_CRASH_LEGAL_COPY", getIntent().getStringExtra("EXTRA_CRASH_LEGAL_COPY"));
        }

        findViewById(R.id.help_fix_issue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before finish so that onDestroy does not also send the crashes, leaving
                // that to the next screen.
                crashPending = false;
                startActivity(crashIntent);
                finish();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            // Prevent crash data from being sent
            crashPending = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Close, back, or any other finish while the flag is still set sends the crashes without
        // logs (argument false).
        if (crashPending) {
            ErrorReporter.sendPreviousCrashes(false);
        }
    }
}
