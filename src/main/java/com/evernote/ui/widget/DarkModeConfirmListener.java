/*
 * Runs when its dialog button is clicked. It copies the fragment's follow-system switch and theme
 * list values into AppPrefs, applies the theme mode, then relaunches the app from its launcher
 * intent on a cleared task.
 */
package com.evernote.ui.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.text.TextHelpers;
import app.core.ThemeUtil;
import com.evernote.AppPrefs;

class DarkModeConfirmListener implements DialogInterface.OnClickListener {
    final DarkModePreferenceFragment fragment;
    final Activity activity;

    DarkModeConfirmListener(DarkModePreferenceFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Either preference field may be null, so each one is saved only when present. A missing
        // one leaves its stored value as it was.
        if (null != fragment.followSystemPreference) {
            Log.i("DarkMode", TextHelpers.newBuilder("followSystemSwitch: isChecked = ").append(fragment.followSystemPreference.isChecked()).toString());
            AppPrefs.useFollowSystem.setValue(fragment.followSystemPreference.isChecked());
        }
        if (null != fragment.darkModePreference) {
            Log.i("DarkMode", TextHelpers.newBuilder("darkModeSwitch: getValue = ").append(fragment.darkModePreference.getValue()).toString());
            // Any value other than "dark", including null, saves the light theme.
            if (TextUtils.equals(fragment.darkModePreference.getValue(), "dark")) {
                AppPrefs.useDarkTheme.setValue(true);
            } else {
                AppPrefs.useDarkTheme.setValue(false);
            }
        }
        ThemeUtil.applyThemeMode();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // These flags clear the existing task, so the launcher activity starts fresh instead of
        // above the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.startActivity(intent);
    }
}
