// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account; none is made on this device. */
public class GoogleSignInAccount {
    private String idToken;
    private String serverAuthCode;

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
