/*
 * Abstract WorkManager worker that only forwards the context and parameters to Worker; subclasses
 * supply the work itself through doWork.
 */
package com.evernote.android.job.x;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class BaseWorker extends Worker {

    public BaseWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }
}
