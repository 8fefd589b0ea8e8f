// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.auth;

/** A Google sign-in or token request failed. */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
