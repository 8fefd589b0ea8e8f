/*
 * Preference click listener that opens the paywall for the service level given at construction.
 * The paywall is tagged with the offline settings button source and the OFFLINE feature.
 */
package com.evernote.ui;

import android.preference.Preference;

import com.evernote.account.ServiceLevel;

class OfflineSettingsClickListener implements Preference.OnPreferenceClickListener {


    final NotebooksPreferenceFragment fragment;
    final ServiceLevel serviceLevel;


    OfflineSettingsClickListener(NotebooksPreferenceFragment fragment, ServiceLevel serviceLevel) {
        this.fragment = fragment;
        this.serviceLevel = serviceLevel;
    }


    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.activity.openPaywall(this.serviceLevel, "perm_offline_button_settings", "OFFLINE");
        // Returning true marks the click as handled, so the preference runs no default click
        // action.
        return true;
    }
}
