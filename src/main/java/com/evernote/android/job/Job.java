package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/** Work that the {@link JobManager} runs on a background thread for a scheduled {@link JobRequest}. */
public abstract class Job {

    public enum Result {
        /** Done; the request is dropped. */
        SUCCESS,
        /** Failed; the request is dropped. */
        FAILURE,
        /** Failed; the request runs again after a backoff. */
        RESCHEDULE
    }

    private Context context;
    private Params params;
    private volatile boolean canceled;

    @WorkerThread
    @NonNull
    protected abstract Result onRunJob(@NonNull Params params);

    @NonNull
    protected final Context getContext() {
        return context;
    }

    @NonNull
    protected final Params getParams() {
        return params;
    }

    public final boolean isCanceled() {
        return canceled;
    }

    final void cancel() {
        canceled = true;
    }

    Result runJob(Context context, JobRequest request) {
        this.context = context;
        this.params = new Params(request);
        return onRunJob(params);
    }

    /** What a run gets from its request. */
    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        public int getId() {
            return request.getJobId();
        }

        @NonNull
        public String getTag() {
            return request.getTag();
        }

        @NonNull
        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }

        @NonNull
        public Bundle getTransientExtras() {
            return request.getTransientExtras();
        }

        public int getFailureCount() {
            return request.getFailureCount();
        }

        public long getScheduledAt() {
            return request.getScheduledAt();
        }

        JobRequest getRequest() {
            return request;
        }
    }
}
