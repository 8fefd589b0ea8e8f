// Stand-in for the Huawei push kit (not served): no push service is reached, so no token is
// ever made.
package com.huawei.hms.aaid.init;

import android.content.Context;

/** Whether the push token is fetched when the app starts. */
public final class AutoInitHelper {
    private static boolean autoInitEnabled;

    private AutoInitHelper() {
    }

    public static void setAutoInitEnabled(Context context, boolean enabled) {
        autoInitEnabled = enabled;
    }

    /** Fetches the token when enabled; with no push service there is none to fetch. */
    public static void doAutoInit(Context context) {
    }
}
