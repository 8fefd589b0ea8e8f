package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

/**
 * Tells someone running an internal build, once per install, that it is a build for the team's own
 * testing; the home screen asks for it at every start.
 */
public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

    private static final String PREFS = "employee_dialog.pref";
    private static final String KEY_SHOWN = "shown";

    /** Starts the dialog on an internal build that has not shown it yet. */
    public static void showIfNeeded(Activity activity) {
        if (!AppLocator.features().isInternalBuild()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_SHOWN, true).apply();
            activity.startActivity(new Intent(activity, EvernoteEmployeeDialogActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.internal_build_dialog_title);
        setMessage(R.string.internal_build_dialog_body);
        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }
}
