// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.api;

/** A Play services API that a client may add, with its options type. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
