package com.evernote.ui.widgetfle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageCard;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;

/**
 * The widgets' first look: a one-time screen that tells about the home screen widgets. It is due
 * after the first sign-in and after an upgrade from a build without widgets, and shows the next
 * time the landing screen checks; once seen it does not come back.
 */
public class WidgetFleActivity extends MaterialLargeDialogActivity {

    /** The same file AppUpgrader writes the upgrade mark into. */
    static final String PREFS = "WidgetFle.pref";
    static final String KEY_DUE = "widget_fle_due";
    static final String KEY_SHOWN = "widget_fle_shown";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An upgrade from a build without widgets makes the first look due. */
    public static void markUpgrade(Context context, boolean upgradingFromNoWidgetBuild) {
        if (upgradingFromNoWidgetBuild) {
            prefs(context).edit().putBoolean(KEY_DUE, true).apply();
        }
    }

    /** A sign-in makes the first look due, unless the user has already seen it. */
    public static void updateFleState(Activity activity, boolean signedIn) {
        SharedPreferences prefs = prefs(activity);
        if (signedIn && !prefs.getBoolean(KEY_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_DUE, true).apply();
        }
    }

    /** Opens the first look when it is due (or when forced) and marks it seen. */
    public static void checkWidgetFle(Activity activity, boolean force) {
        SharedPreferences prefs = prefs(activity);
        if (force || (prefs.getBoolean(KEY_DUE, false) && !prefs.getBoolean(KEY_SHOWN, false))) {
            prefs.edit().putBoolean(KEY_DUE, false).putBoolean(KEY_SHOWN, true).apply();
            activity.startActivity(new Intent(activity, WidgetFleActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle("Widgets");
        setDialogMessage("Add a widget to your home screen to create notes and see your recent notes without opening the app.");
        setPositiveButton(com.obnevio.voicenote.R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The first look can show on the landing screen, before anyone signs in. */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }
}
