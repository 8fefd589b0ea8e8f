// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common;

/** Whether the user could fix a Play services error; a missing service can't be installed here. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
