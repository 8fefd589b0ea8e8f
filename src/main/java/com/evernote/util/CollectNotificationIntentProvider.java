/*
 * Builds the action for a collect notification: a launcher that opens the preference activity on
 * its notifications screen for the default account.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.android.collect.availability.AppAdapter;
import com.evernote.android.collect.availability.IntentLauncher;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.helper.IntentBuilder;

public class CollectNotificationIntentProvider implements AppAdapter {

    @NonNull
    @Override
    public IntentLauncher createCollectAction(@NonNull Context context) {
        IntentBuilder builder = new IntentBuilder(EvernotePreferenceActivity.class);
        // The fragment's class name goes under the key the platform's PreferenceActivity reads to
        // pick its first fragment.
        builder.withStringExtra(":android:show_fragment",
                NotificationsPreferenceFragment.class.getName());
        builder.withAccount(AppLocator.defaultAccount());

        Intent intent = builder.getIntent();
        return new IntentLauncher(intent, IntentLauncher.LaunchType.ACTIVITY);
    }
}
