package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.AppLocator;

/**
 * A notice for the employees who run an internal build: shown once, when the main launch flow
 * runs, that this build is for testing.
 */
public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

    static final String KEY_SHOWN = "EMPLOYEE_DIALOG_SHOWN";

    /** Only an internal build shows the notice, and only the first time. */
    public static void showIfNeeded(Activity activity) {
        if (!AppLocator.features().isInternalBuild()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!prefs.getBoolean(KEY_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_SHOWN, true).apply();
            activity.startActivity(new Intent(activity, EvernoteEmployeeDialogActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle("Internal build");
        setDialogMessage("This is an internal build for employees: it may be unstable, and what you see here may change before release.");
        setPositiveButton(com.obnevio.voicenote.R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }
}
