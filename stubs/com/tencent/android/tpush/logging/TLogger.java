// Stand-in for the Tencent push SDK (not served): no push service is reached; tags and
// settings are kept on this device only, and no message ever arrives.
package com.tencent.android.tpush.logging;

import android.util.Log;

/** The push SDK's log, written to the device log. */
public final class TLogger {
    private TLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
