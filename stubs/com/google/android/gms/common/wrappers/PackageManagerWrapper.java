// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.wrappers;

import android.content.Context;

/** Asks the package manager about the packages of a user id. */
public class PackageManagerWrapper {
    private final Context context;

    PackageManagerWrapper(Context context) {
        this.context = context;
    }

    /** True when the package is one of those that run under the uid. */
    public boolean uidHasPackageName(int uid, String packageName) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String name : packages) {
                if (name.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
