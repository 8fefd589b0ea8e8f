// Stand-in for the Tencent push SDK (not served): no push service is reached; tags and
// settings are kept on this device only, and no message ever arrives.
package com.tencent.android.tpush;

import android.content.Context;

/** Push settings; the token stays null, since no service registers this device. */
public final class XGPushConfig {
    private static boolean autoInit;

    private XGPushConfig() {
    }

    public static void setAutoInit(boolean enable) {
        autoInit = enable;
    }

    public static void enableAutoStart(Context context, boolean enable) {
    }

    public static void enablePullUpOtherApp(Context context, boolean enable) {
    }

    public static String getToken(Context context) {
        return null;
    }
}
