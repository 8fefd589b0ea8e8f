package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the legacy business single sign-on web page (a sign-in service is not rebuilt).
 * AskSSOFragment, the account settings and the notebook list open it with SOURCE_KEY naming the
 * screen that launched it; it closes at once with RESULT_CANCELED and no data, so no sign-in
 * happens and the account's SSO state stays as it was.
 */
public class SSOLegacyWebActivity extends Activity {

    /** Opens the page from activity, with source as its SOURCE_KEY. */
    public static void launch(Activity activity, String source) {
        Intent intent = new Intent(activity, SSOLegacyWebActivity.class);
        intent.putExtra("SOURCE_KEY", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
