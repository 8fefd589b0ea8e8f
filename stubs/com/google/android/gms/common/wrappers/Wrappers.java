// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.wrappers;

import android.content.Context;

/** Wraps the system services that Play services code asks. */
public final class Wrappers {
    private Wrappers() {
    }

    public static PackageManagerWrapper packageManager(Context context) {
        return new PackageManagerWrapper(context);
    }
}
