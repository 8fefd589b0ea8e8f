/*
 * Logs each change of the theme list. It tracks dark_mode when the new value equals "dark" and
 * normal_mode otherwise. The fragment argument is ignored.
 */
package com.evernote.ui.widget;

import android.preference.Preference;
import android.text.TextUtils;

import com.evernote.client.analytics.EventTracker2;

class DarkModeSwitchLogListener implements Preference.OnPreferenceChangeListener {
    DarkModeSwitchLogListener(DarkModePreferenceFragment fragment) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DarkModePreferenceFragment.LOGGER.debug("darkModeSwitch newValue = " + newValue, null);
        // The cast requires a String or null value. Null falls to normal_mode.
        if (TextUtils.equals((String)newValue, "dark")) {
            EventTracker2.trackEventWithTag("android_darkmode", "app_darkmode", "dark_mode", null);
        } else {
            EventTracker2.trackEventWithTag("android_darkmode", "app_darkmode", "normal_mode", null);
        }

        // True accepts the change, so the preference keeps the new value.
        return true;
    }
}
