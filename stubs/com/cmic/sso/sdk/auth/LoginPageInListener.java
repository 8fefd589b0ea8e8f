// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** Hears whether the sign-in page was shown. */
public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject jsonObject);
}
