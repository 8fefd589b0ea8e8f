/*
 * Handles the dialog button by rereading the follow-system and dark-theme flags from AppPrefs. It
 * sets the fragment's preferences to match those flags, shows or hides the dark-mode choice, and
 * then dismisses the dialog.
 */
package com.evernote.ui.widget;

import android.content.DialogInterface;

import com.evernote.AppPrefs;

/**
 * Declining the restart keeps the stored theme, so the screen's switches go back to it.
 */
class RestartCancelListener implements DialogInterface.OnClickListener {
    final DarkModePreferenceFragment fragment;

    RestartCancelListener(DarkModePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean followSystem = AppPrefs.useFollowSystem.isEnabled();
        // Either preference may be null, and each one is updated only when present.
        if (fragment.followSystemPreference != null) {
            fragment.followSystemPreference.setChecked(followSystem);
        }
        if (fragment.darkModePreference != null) {
            // The list value becomes "dark" when the dark-theme flag is on and "light" otherwise.
            fragment.darkModePreference.setValue(AppPrefs.useDarkTheme.isEnabled() ? "dark" : "light");
            // While the theme follows the system, the manual choice is taken off the screen.
            // Otherwise it is added back only when the screen lacks it, so it never appears twice.
            if (followSystem) {
                fragment.darkModeScreen.removePreference(fragment.darkModePreference);
            } else if (fragment.darkModeScreen.findPreference(fragment.darkModePreference.getKey()) == null) {
                fragment.darkModeScreen.addPreference(fragment.darkModePreference);
            }
        }
        dialog.dismiss();
    }
}
