package com.evernote.shared.base.common.log;

import android.util.Log;

/** Writes a debug line to the system log. */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
