/*
 * Reacts to the follow-system switch by hiding or showing the fragment's theme list and sending an
 * analytics event with the current mode. Turning it on removes the list and reports the mode now
 * in effect. Turning it off puts the list back and sets it from the saved dark-theme flag. Both
 * branches return true, so the switch keeps its new value.
 */
package com.evernote.ui.widget;

import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;

import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;

import java.util.HashMap;
import java.util.Map;

class FollowSystemSwitchListener implements Preference.OnPreferenceChangeListener {
    final DarkModePreferenceFragment fragment;

    FollowSystemSwitchListener(DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        DarkModePreferenceFragment.LOGGER.debug("followSystemSwitch newValue = " + newValue, null);
        // newValue must be a non-null Boolean, because it is unboxed here.
        if (((Boolean)newValue)) {
            this.fragment.darkModeScreen.removePreference(this.fragment.darkModePreference);
            Map<String, String> param = new HashMap<>();
            // 48 is Configuration.UI_MODE_NIGHT_MASK and 32 is UI_MODE_NIGHT_YES. Dark is reported
            // if either the system configuration or the app-wide default night mode is dark.
            if ((this.fragment.getResources().getConfiguration().uiMode & 48) == 32 || AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                param.put("mode", "mode_dark");
            } else {
                param.put("mode", "mode_light");
            }
            EventTracker2.trackEventWithParams("android_darkmode", "system_darkmode", "open_follow_system", null, param);
            return true;
        } else {
            this.fragment.darkModeScreen.addPreference(this.fragment.darkModePreference);
            Map<String, String> param = new HashMap<>();
            // The list is reset from the stored flag, so it shows the theme the app last saved,
            // not the system's mode.
            if (AppPrefs.useDarkTheme.getValue()) {
                param.put("mode", "dark_mode");
                this.fragment.darkModePreference.setValue("dark");
            } else {
                param.put("mode", "normal_mode");
                this.fragment.darkModePreference.setValue("light");
            }
            EventTracker2.trackEventWithParams("android_darkmode", "system_darkmode", "close_follow_system", null, param);
            return true;
        }
    }
}
