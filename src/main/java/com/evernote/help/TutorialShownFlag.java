/*
 * Keeps per-flag "already shown" booleans in the private tutorials.pref preferences file, with
 * each flag counting as not shown until marked. Each constant owns one key, and debug builds check
 * at class load that no two constants share a key.
 */
package com.evernote.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.evernote.Evernote;
import com.evernote.util.AppLocator;

import java.util.HashSet;
import java.util.Set;

public enum TutorialShownFlag {
    ACCOUNT_SWITCH_SHOWN("AccountSwitch");

    static {
        // Runs after all constants are built, so each mPref is already set. A duplicate key throws
        // and stops class initialization.
        if (AppLocator.features().isDebug()) {
            Set<String> seen = new HashSet<>();
            for (TutorialShownFlag flag : TutorialShownFlag.values()) {
                if (!seen.add(flag.mPref)) {
                    throw new IllegalArgumentException("Pref for tracker: " + flag + " is not unique!");
                }
            }
        }
    }
    private String mPref;

    TutorialShownFlag(String pref) {
        this.mPref = pref;
    }

    private static SharedPreferences prefs = null;

    /**
     * Marks every flag as shown in a single batched edit, so automated runs skip all of them.
     */
    public static void disableAllTutorialsForAutomation() {
        Editor editor = getPrefs().edit();

        for (TutorialShownFlag tutorial : TutorialShownFlag.values()) {
            editor.putBoolean(tutorial.mPref, true);
        }

        editor.apply();
    }

    /**
     * Opens the preferences file lazily on first use. The method is synchronized, so concurrent
     * callers all get the same instance.
     */
    protected static synchronized SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = Evernote.getAppContext().getSharedPreferences("tutorials.pref", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public void clearShown() {
        Editor e = getPrefs().edit().putBoolean(mPref, false);
        e.apply();
    }

    public void markShown() {
        Editor e = getPrefs().edit().putBoolean(mPref, true);
        e.apply();
    }

    public boolean wasShown() {
        return getPrefs().getBoolean(mPref, false);
    }
}
