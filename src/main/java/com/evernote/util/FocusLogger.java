package com.evernote.util;

import android.app.Activity;

import com.evernote.logging.tagged.TaggedLogger;

/**
 * Both focus hooks are currently empty.
 */
public class FocusLogger {
    protected static final TaggedLogger logger = new TaggedLogger("FocusLogger", null);

    public static void onFocusGained(Activity activity) {
    }

    public static void onFocusLost(Activity activity) {
    }
}
