package com.evernote.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the single sign-on screen of the partner's sign-in service (a sign-in service is
 * not rebuilt). BobLandingFragment.startBobSso opens it for request 1204 with the auth extras and
 * EXTRA_SERVICE_HOST; it closes at once with RESULT_CANCELED and no data, so the landing screen
 * stays where it was and no login starts.
 */
public class SSOBobActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
