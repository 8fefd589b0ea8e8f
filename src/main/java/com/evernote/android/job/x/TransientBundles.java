/*
 * Static map from job id to bundle, guarded by class-level locking in both methods; put overwrites
 * any bundle under the same id.
 */
package com.evernote.android.job.x;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.RestrictTo;

// Transient bundles kept by job id.
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class TransientBundles {

    private static SparseArray<Bundle> bundles = new SparseArray<>();

    public static synchronized void remove(int jobId) {
        bundles.remove(jobId);
    }

    public static synchronized void put(int jobId, Bundle bundle) {
        bundles.put(jobId, bundle);
    }
}
