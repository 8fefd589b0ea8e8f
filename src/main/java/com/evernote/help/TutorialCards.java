package com.evernote.help;

import android.content.Context;

import com.evernote.Prefs;

/**
 * Records, per feature, that the user has tried it (a flag in the default preferences).
 */
public class TutorialCards {

    public enum TutorialFeature {
        SNAPSHOT,
        WEB_CLIPPER
    }

    private static final String KEY_PREFIX = "TUTORIAL_FEATURE_USED_";

    private TutorialCards() {
    }

    public static void updateFeatureUsed(Context context, TutorialFeature feature, boolean used) {
        Prefs.getDefaultPrefs().edit().putBoolean(KEY_PREFIX + feature.name(), used).apply();
    }
}
