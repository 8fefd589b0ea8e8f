// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/** Installs the app's key for later shares. */
public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
