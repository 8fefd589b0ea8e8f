// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/** A result that is already there: calls end at once on this device. */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
