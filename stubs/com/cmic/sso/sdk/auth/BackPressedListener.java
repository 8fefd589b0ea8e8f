// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.auth;

/** Hears the back key on the sign-in page. */
public interface BackPressedListener {
    void onBackPressed();
}
