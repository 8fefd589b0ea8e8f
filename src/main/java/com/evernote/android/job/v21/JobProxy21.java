/*
 * Turns a job request into a platform JobInfo and schedules it with JobScheduler, with
 * PlatformJobService as the component that runs it. The request's job id serves as the JobInfo id
 * and is also put into the JobInfo extras. isPlatformJobScheduled uses both copies when it looks
 * through the pending jobs. setTransientBundle is a hook for subclasses; here it leaves the
 * builder as it is, so transient extras are not handed on. A job is persisted only when it is
 * allowed and the request has no transient extras.
 */
package com.evernote.android.job.v21;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.evernote.android.job.JobRequest;

/** Hands job requests to the platform {@link JobScheduler}; {@link PlatformJobService} runs them. */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class JobProxy21 {

    /**
     * The key under which the job id sits in the JobInfo extras; isJobInfoScheduled reads it back.
     */
    static final String EXTRA_JOB_ID = "EXTRA_JOB_ID";

    protected final Context context;
    protected final String logTag;

    public JobProxy21(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    /** Plants a one-off run between the request's start and end from now. */
    public void plantOneOff(@NonNull JobRequest request) {
        // The start and end are taken as delays from now, as the minimum latency and the override
        // deadline.
        JobInfo.Builder builder = createBaseBuilder(request, true)
                .setMinimumLatency(request.getStartMs())
                .setOverrideDeadline(request.getEndMs());
        // Only requests that carry transient extras go through the hook.
        if (!request.getTransientExtras().isEmpty()) {
            builder = setTransientBundle(request, builder);
        }
        // Scheduling with an id that is already pending replaces that pending job.
        getJobScheduler().schedule(builder.build());
    }

    public void cancel(int jobId) {
        getJobScheduler().cancel(jobId);
    }

    /** Whether the platform still holds a pending run for the request. */
    public boolean isPlatformJobScheduled(@NonNull JobRequest request) {
        for (JobInfo info : getJobScheduler().getAllPendingJobs()) {
            // Returns at the first match without looking at the remaining pending jobs.
            if (isJobInfoScheduled(info, request)) {
                return true;
            }
        }
        return false;
    }

    protected int convertNetworkType(@NonNull JobRequest.NetworkType networkType) {
        // ANY means no network is needed, so it maps to NETWORK_TYPE_NONE, while CONNECTED and any
        // unlisted value map to NETWORK_TYPE_ANY, meaning any connection at all.
        switch (networkType) {
            case ANY:
                return JobInfo.NETWORK_TYPE_NONE;
            case UNMETERED:
                return JobInfo.NETWORK_TYPE_UNMETERED;
            case NOT_ROAMING:
                return JobInfo.NETWORK_TYPE_NOT_ROAMING;
            case CONNECTED:
            default:
                return JobInfo.NETWORK_TYPE_ANY;
        }
    }

    /**
     * Persisting also needs allowPersisting, and it is refused whenever the request has transient
     * extras.
     */
    protected JobInfo.Builder createBaseBuilder(JobRequest request, boolean allowPersisting) {
        PersistableBundle extras = new PersistableBundle();
        // The id is stored twice, as the JobInfo id and in these extras.
        extras.putInt(EXTRA_JOB_ID, request.getJobId());
        return new JobInfo.Builder(request.getJobId(), new ComponentName(context, PlatformJobService.class))
                .setRequiresCharging(request.requiresCharging())
                .setRequiresDeviceIdle(request.requiresDeviceIdle())
                .setRequiredNetworkType(convertNetworkType(request.requiredNetworkType()))
                .setPersisted(allowPersisting && request.getTransientExtras().isEmpty())
                .setExtras(extras);
    }

    protected boolean isJobInfoScheduled(@Nullable JobInfo info, @NonNull JobRequest request) {
        // A pending job with the same id but without the extra reads -1, so it is not counted
        // unless the request id is -1.
        return info != null && info.getId() == request.getJobId()
                && info.getExtras().getInt(EXTRA_JOB_ID, -1) == request.getJobId();
    }

    /** Transient extras need API 26; below it they are not handed on. */
    protected JobInfo.Builder setTransientBundle(JobRequest request, JobInfo.Builder builder) {
        // Returns the builder unchanged, so the call in plantOneOff has no effect at this level.
        return builder;
    }

    protected JobScheduler getJobScheduler() {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
