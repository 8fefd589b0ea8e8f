// Stand-in for the carrier one-click sign-in SDK (not served): no carrier network answers, so
// the network type is none and a sign-in ends without a token.
package com.cmic.sso.sdk.activity;

import android.app.Activity;

/** The sign-in page. */
public class LoginAuthActivity extends Activity {
}
