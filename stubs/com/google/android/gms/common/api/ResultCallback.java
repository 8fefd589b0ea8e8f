// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.api;

/** Hears the result of a call. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
