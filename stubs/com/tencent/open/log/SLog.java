// Stand-in for the QQ connect SDK's log (not served): writes to the device log.
package com.tencent.open.log;

import android.util.Log;

/** The SDK's log. */
public final class SLog {
    private SLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message, Throwable thr) {
        Log.e(tag, message, thr);
    }
}
