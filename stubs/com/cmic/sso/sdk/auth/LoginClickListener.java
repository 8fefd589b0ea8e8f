// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

/** Hears the sign-in button. */
public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject jsonObject);

    void onLoginClickComplete(Context context, JSONObject jsonObject);
}
