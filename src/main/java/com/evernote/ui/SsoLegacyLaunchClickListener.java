/*
 * Preference click listener that records an analytics event. Only when the session reports
 * isSsoLegacyUser does it also open SSOLegacyWebActivity, naming the settings fragment as the
 * source.
 */
package com.evernote.ui;

import android.content.Intent;
import android.preference.Preference;

import com.evernote.client.analytics.EventTracker2;

class SsoLegacyLaunchClickListener implements Preference.OnPreferenceClickListener {


    final AccountInfoPreferenceFragment fragment;


    SsoLegacyLaunchClickListener(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }


    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        EventTracker2.trackEvent("internal_android_click", "EvernotePreferenceActivity", "BusinessLibrary", 0L);
        if (fragment.getAppAccount().getSessionInfo().isSsoLegacyUser()) {
            Intent intent = new Intent(fragment.activity, SSOLegacyWebActivity.class);
            intent.putExtra("SOURCE_KEY", "AccountInfoPreferenceFragment");
            fragment.activity.startActivity(intent);
            // Both branches return true, so the click counts as handled whether or not an activity
            // opens.
            return true;
        }
        return true;
    }
}
