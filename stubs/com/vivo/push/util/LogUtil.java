// Stand-in for the vivo push SDK's log (not served): writes to the device log.
package com.vivo.push.util;

import android.util.Log;

/** The push SDK's log. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
