// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** OAuth tokens of the device's Google accounts; with no Play services every request fails. */
public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        throw new GoogleAuthException("Google Play services are missing");
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
        throw new GoogleAuthException("Google Play services are missing");
    }
}
