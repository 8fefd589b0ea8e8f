package com.evernote.ui.widgetfle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageCard;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.obnevio.voicenote.R;

/**
 * The widget's first-launch note: a user who placed a home-screen widget before anyone signed in
 * is told once, on the landing screen, that the widget fills in after signing in. Users upgrading
 * from a build without widgets skip it, and signing in refreshes the placed widgets.
 */
public class WidgetFleActivity extends MaterialLargeDialogActivity {

    /** Shared with AppUpgrader, which keeps its own upgrade flag in the same file. */
    static final String PREFS = "WidgetFle.pref";
    static final String KEY_UPGRADE = "fle_upgrade";
    static final String KEY_SIGNED_IN = "fle_signed_in";
    static final String KEY_SHOWN = "fle_shown";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Marks an existing user who upgraded from a build without widgets; they get no first-launch note. */
    public static void markUpgrade(Context context, boolean upgrade) {
        prefs(context).edit().putBoolean(KEY_UPGRADE, upgrade).apply();
    }

    /** Records whether someone signed in; on sign-in the placed widgets are asked to redraw. */
    public static void updateFleState(Context context, boolean signedIn) {
        prefs(context).edit().putBoolean(KEY_SIGNED_IN, signedIn).apply();
        if (signedIn) {
            for (ComponentName provider : placedWidgetProviders(context)) {
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(provider));
                context.sendBroadcast(update);
            }
        }
    }

    /**
     * Shows the note once when a widget is placed and nobody has signed in yet; force shows it
     * whatever the stored state says.
     */
    public static void checkWidgetFle(Activity activity, boolean force) {
        SharedPreferences prefs = prefs(activity);
        boolean due = !prefs.getBoolean(KEY_SHOWN, false) && !prefs.getBoolean(KEY_UPGRADE, false)
                && !prefs.getBoolean(KEY_SIGNED_IN, false) && !placedWidgetProviders(activity).isEmpty();
        if (force || due) {
            prefs.edit().putBoolean(KEY_SHOWN, true).apply();
            activity.startActivity(new Intent(activity, WidgetFleActivity.class));
        }
    }

    /** The app's widget providers that have at least one widget on the home screen. */
    static java.util.List<ComponentName> placedWidgetProviders(Context context) {
        java.util.List<ComponentName> placed = new java.util.ArrayList<>();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return placed;
        }
        for (android.appwidget.AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (info.provider != null && context.getPackageName().equals(info.provider.getPackageName())
                    && manager.getAppWidgetIds(info.provider).length > 0) {
                placed.add(info.provider);
            }
        }
        return placed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.widget_fle_title);
        setMessage(R.string.widget_fle_body);
        setPositiveButton(R.string.got_it, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Shown on the landing screen, before anyone signs in. */
    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public MessageCard.CardKey getCardKey() {
        return null;
    }
}
