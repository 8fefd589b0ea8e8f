/*
 * Settings screen for dark mode. Below Android Q it shows only a light/dark list seeded from
 * AppPrefs.useDarkTheme. From Q on it adds a follow-system switch and hides the list while that
 * switch is on. Each resume logs an analytics event, and showRestartDialog asks the user to
 * confirm through apply and cancel listeners that receive this fragment.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import androidx.appcompat.widget.Toolbar;

import app.text.TextHelpers;
import com.evernote.AppPrefs;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.EvernoteListPreference;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.voicenote.R;

import java.util.HashMap;

public class DarkModePreferenceFragment extends EvernotePreferenceFragment {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(DarkModePreferenceFragment.class);

    TwoStatePreference followSystemPreference;
    EvernoteListPreference darkModePreference;
    PreferenceScreen darkModeScreen;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.dark_mode_preferences);
        // The host activity must be a LockablePreferenceActivity; a missing toolbar only skips the
        // menu.
        Toolbar toolbar = ((LockablePreferenceActivity) (getActivity())).mToolBar;
        if (toolbar != null) {
            toolbar.inflateMenu(R.menu.dark_mode_menu);
            toolbar.setOnMenuItemClickListener(new DarkModeMenuItemListener(this));
        }
        darkModeScreen = (PreferenceScreen) findPreference("dark_mode");
        followSystemPreference = (TwoStatePreference) findPreference("SWITCH_FOLLOW_SYSTEM");
        darkModePreference = (EvernoteListPreference) findPreference("SWITCH_DARK_MODE");

        // Before Q the follow-system switch is removed, leaving the list as the only control.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (followSystemPreference != null) {
                darkModeScreen.removePreference(followSystemPreference);
            }
            if (darkModePreference != null) {
                if (AppPrefs.useDarkTheme.isEnabled()) {
                    darkModePreference.setValue("dark");
                } else {
                    darkModePreference.setValue("light");
                }
                darkModePreference.setOnPreferenceChangeListener(new DarkModeSwitchListener(this));
            }
        } else {
            // Both preferences must exist here; if either is missing, neither gets a listener and
            // the values stay as inflated.
            if (followSystemPreference != null && darkModePreference != null) {
                darkModePreference.setOnPreferenceChangeListener(new DarkModeSwitchLogListener(this));
                boolean followSystem = AppPrefs.useFollowSystem.isEnabled();
                // While following the system, the list is removed rather than given a value.
                // Otherwise it shows "dark" or "light" from the stored theme flag.
                if (followSystem) {
                    darkModeScreen.removePreference(darkModePreference);
                } else if (AppPrefs.useDarkTheme.isEnabled()) {
                    darkModePreference.setValue("dark");
                } else {
                    darkModePreference.setValue("light");
                }
                followSystemPreference.setChecked(followSystem);
                followSystemPreference.setOnPreferenceChangeListener(new FollowSystemSwitchListener(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("android_system_version", TextHelpers.newBuilderWith("Android ").append(Build.VERSION.RELEASE).toString());
        // This runs on every resume, so returning to the screen logs the entrance again.
        EventTracker2.trackEvent("android_darkmode", "setting", "entrance_darkmode", null, eventParams);
    }


    /**
     * Static and handed the fragment so the dialog listeners can reach it. It does nothing once
     * the fragment is detached and has no activity.
     */
    static void showRestartDialog(DarkModePreferenceFragment inst) {
        Activity activity = inst.getActivity();
        if (activity == null) {
            return;
        }
        new ENAlertDialogBuilder(activity)
                .setMessage(R.string.dark_mode_restart_app_tip)
                .setPositiveButton(R.string.apply, new DarkModeConfirmListener(inst, activity))
                .setNegativeButton(R.string.cancel, new RestartCancelListener(inst))
                .create().show();
    }
}
