// Stand-in for the Huawei mobile services log (not served): writes to the device log.
package com.huawei.hms.support.log;

import android.util.Log;

/** The services' log. */
public final class HMSLog {
    private HMSLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
