// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/** Hears the end of a sign-in: a result code and, on success, a token. */
public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject response);
}
