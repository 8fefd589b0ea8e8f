/*
 * Search screen opened from a widget. Back first pops the fragment back stack. If nothing was
 * popped, it restores the previous account when the intent's account differs, then opens the main
 * activity on a fixed fragment id and finishes. Creation checks ownership, marks in-app messages
 * as triggered from a widget, and tracks the search under the widget type.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.messages.InAppMessage;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.main.activity.VoiceMainActivity;

public class WidgetSearchActivity extends SearchActivity {
    protected static final TaggedLogger log = TaggedLogger.forClass(WidgetSearchActivity.class);

    @Override
    public void onBackPressed() {
        boolean handled = false;
        try {
            handled = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            log.error("error popping fragment back stack, ignoring", e);
        }

        if (!handled) {
            // Account restoring happens before the launch, so the main activity starts under the
            // restored account.
            if (AppLocator.accountManager().isIntentAccountDifferent(getIntent(), getAccount())) {
                AppLocator.accountManager().restorePreviousAccount();
            }

            Intent launch = new Intent(this, VoiceMainActivity.class);
            launch.putExtra("FRAGMENT_ID", 2100);
            startActivity(launch);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();

        // This runs before super.onCreate, and this method does not return early if it finished
        // the activity.
        WidgetUtils.finishIfNotOwnedByCurrentUser(intent, this);

        // Set before super.onCreate so the value is in place while the superclass sets up.
        mShowDialogCallOrigin = InAppMessage.Trigger.FROM_WIDGET;
        super.onCreate(savedInstanceState);

        // A null intent or missing widget type is tracked as "other".
        String organization = intent != null ? intent.getStringExtra("WIDGET_TYPE") : null;
        WidgetTracker.trackSearch(organization == null ? "other" : organization);
    }
}
