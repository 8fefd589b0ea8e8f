/*
 * Background thread that fills the country list in the account settings. It installs a change
 * listener on the preference, reads the country name pairs and the saved country code, and builds
 * two parallel arrays on the fragment. It then posts a UI-thread runnable that loads the arrays
 * into the ListPreference, sets its summary and value, and closes any open dialog. The fragment
 * fields entryValues, entries, savedLocation and currentLocation are shared by this thread, the
 * listener and that runnable.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Pair;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.location.LocationHelper;
import com.obnevio.voicenote.R;

import java.util.List;

class CountryLoaderThread extends Thread {


    final AccountInfoPreferenceFragment fragment;


    CountryLoaderThread(AccountInfoPreferenceFragment fragment) {
        this.fragment = fragment;
    }


    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        AccountInfoPreferenceFragment.logger.info("Loading user country pref", null);
        // A change is accepted only when the list holds more than one value and the new value is
        // found in it. Returning false tells the preference not to store the new value.
        this.fragment.countryListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override // android.preference.Preference.OnPreferenceChangeListener
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                EventTracker2.trackEvent("settings", "account", "change_country", 0L);
                if (CountryLoaderThread.this.fragment.countryListPreference.getEntryValues().length > 1) {
                    ListPreference countryListPreference = CountryLoaderThread.this.fragment.countryListPreference;
                    int findIndexOfValue = countryListPreference.findIndexOfValue((String) newValue);
                    if (findIndexOfValue >= 0) {
                        // The index is found among the preference's stored values, which come from
                        // fragment.entries. The summary reads fragment.entryValues at that same
                        // index. Because the arrays are parallel, a pair's second element maps to
                        // its first.
                        CountryLoaderThread.this.fragment.countryListPreference.setSummary(CountryLoaderThread.this.fragment.entryValues[findIndexOfValue]);
                        CountryLoaderThread.this.fragment.currentLocation = (String) newValue;
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        try {
            List<Pair<String, String>> countryNames = LocationHelper.getCountryNames();
            this.fragment.entryValues = new String[countryNames.size()];
            this.fragment.entries = new String[countryNames.size()];
            this.fragment.savedLocation = LocationHelper.getCountryCode(this.fragment.activity);
            this.fragment.currentLocation = this.fragment.savedLocation;
            int savedIndex = -1;
            int index = 0;
            for (Pair pair : countryNames) {
                this.fragment.entryValues[index] = (String) pair.first;
                this.fragment.entries[index] = (String) pair.second;
                // The saved code is matched against each pair's second element, ignoring case.
                // There is no break, so the last match wins. savedIndex stays -1 when nothing
                // matches.
                if (((String) pair.second).equalsIgnoreCase(this.fragment.savedLocation)) {
                    AccountInfoPreferenceFragment.logger.debug("current country: " + ((String) pair.first) + " - " + ((String) pair.second) + " - " + index, null);
                    savedIndex = index;
                }
                index++;
            }
            final int selectedIndex = savedIndex;
            this.fragment.activity.runOnUiThread(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    // The fragment may be destroyed while the list loads, and then the preference
                    // is left untouched.
                    if (CountryLoaderThread.this.fragment.isDestroyed) {
                        return;
                    }
                    // The arrays are passed crosswise: fragment.entryValues becomes the shown
                    // entries and fragment.entries becomes the stored values. The stored values
                    // are therefore the second elements, the same ones savedLocation was compared
                    // with.
                    CountryLoaderThread.this.fragment.countryListPreference.setEntries(CountryLoaderThread.this.fragment.entryValues);
                    CountryLoaderThread.this.fragment.countryListPreference.setEntryValues(CountryLoaderThread.this.fragment.entries);
                    if (selectedIndex >= 0) {
                        CountryLoaderThread.this.fragment.countryListPreference.setSummary(CountryLoaderThread.this.fragment.entryValues[selectedIndex]);
                        CountryLoaderThread.this.fragment.countryListPreference.setValue(CountryLoaderThread.this.fragment.entries[selectedIndex]);
                    } else {
                        // With selectedIndex -1, the summary shows the country dialog title and no
                        // value is set.
                        CountryLoaderThread.this.fragment.countryListPreference.setSummary(CountryLoaderThread.this.fragment.getString(R.string.country_dialog_title));
                    }
                    Dialog dialog = CountryLoaderThread.this.fragment.countryListPreference.getDialog();
                    // A dialog that is already open still shows the entries it was built with.
                    // Dismissing it means the next time it opens, it shows the loaded list.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            AccountInfoPreferenceFragment.logger.info("Done loading user country pref", null);
        } catch (Exception e) {
            AccountInfoPreferenceFragment.logger.error("Failed to load user country pref", e);
        }
    }
}
