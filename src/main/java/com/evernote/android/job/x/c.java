package com.evernote.android.job.x;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.RestrictTo;

// Transient bundles kept by job id.
@RestrictTo(RestrictTo.Scope.LIBRARY)
final class c {

    /**
     * Shared across all callers, so every access goes through the synchronized class methods.
     */
    private static SparseArray<Bundle> a = new SparseArray<>();

    public static synchronized void a(int jobId) {
        a.remove(jobId);
    }

    public static synchronized void b(int jobId, Bundle bundle) {
        // An existing bundle for the same job id is replaced.
        a.put(jobId, bundle);
    }
}
