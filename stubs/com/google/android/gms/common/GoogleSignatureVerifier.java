// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Whether a package carries Google's signature; with no Google key here, none does. */
public class GoogleSignatureVerifier {
    private static final GoogleSignatureVerifier INSTANCE = new GoogleSignatureVerifier();

    public static GoogleSignatureVerifier getInstance(Context context) {
        return INSTANCE;
    }

    public boolean isGooglePublicSignedPackage(PackageInfo packageInfo) {
        return false;
    }
}
