// Stand-in for the Weibo share SDK (not served): no Weibo app is on the device, so sharing
// reports that it is not installed and a share ends cancelled.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's key, redirect address and scope. */
public class AuthInfo {
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }
}
