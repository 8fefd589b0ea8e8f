/*
 * Process-wide singleton that owns the pending job requests. schedule assigns an id, stores the
 * request in JobStorage and plants it with a platform proxy. runJob later takes the request out of
 * storage, asks the registered creators for a Job by tag and runs it; for a RESCHEDULE result it
 * stores and plants a backoff copy. cancel works on both ends, dropping the stored request and
 * flagging a run in progress. create must be called before instance, and a creator for the tag
 * must be registered before the run, or the request is dropped.
 */
package com.evernote.android.job;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.proxy26.JobProxy26;
import com.evernote.android.job.util.JobUtil;
import com.evernote.android.job.v21.JobProxy21;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Schedules job requests with the platform job scheduler, keeps them until they ran, and runs each
 * through the job that a registered {@link JobCreator} makes for its tag.
 */
public final class JobManager {

    private static volatile JobManager instance;

    private final Context context;
    private final JobStorage storage;
    private final JobProxy21 proxy;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    /**
     * Jobs currently inside runJob, by job id. SparseArray is not thread-safe, so every access
     * locks on it.
     */
    private final SparseArray<Job> running = new SparseArray<>();

    private JobManager(Context context) {
        this.context = context;
        this.storage = new JobStorage(context);
        // JobProxy26 from Android O on, JobProxy21 below that.
        this.proxy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new JobProxy26(context) : new JobProxy21(context, "JobProxy21");
    }

    @NonNull
    public static JobManager create(@NonNull Context context) {
        // Double-checked locking; the volatile field makes the finished instance visible to other
        // threads. The application context is kept so the singleton does not hold on to the
        // caller's activity or service.
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new JobManager(appContext == null ? context : appContext);
                }
            }
        }
        return instance;
    }

    @NonNull
    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(@NonNull JobCreator creator) {
        // A creator already present by equals is ignored, so it is asked at most once per run.
        if (!creators.contains(creator)) {
            creators.add(creator);
        }
    }

    public void removeJobCreator(@NonNull JobCreator creator) {
        creators.remove(creator);
    }

    /** Keeps the request and plants it with the platform; returns its job id. */
    public int schedule(@NonNull JobRequest request) {
        if (request.isUpdateCurrent()) {
            // Every pending request of the tag is cancelled before this one is stored.
            cancelAllForTag(request.getTag());
        }
        if (request.getJobId() <= 0) {
            // A request without an id gets the next id from storage and the current time as its
            // scheduling time; a request that already has an id keeps it.
            request.withId(storage.nextJobId(), System.currentTimeMillis());
        }
        storage.put(request);
        proxy.plantOneOff(request);
        JobConfig.log(Log.DEBUG, "Scheduled " + request + " in " + JobUtil.timeToString(request.getStartMs()), null);
        return request.getJobId();
    }

    @Nullable
    public JobRequest getJobRequest(int jobId) {
        return storage.get(jobId);
    }

    @NonNull
    public Set<JobRequest> getAllJobRequests() {
        return storage.getAll();
    }

    @NonNull
    public Set<JobRequest> getAllJobRequestsForTag(@NonNull String tag) {
        Set<JobRequest> result = new HashSet<>();
        for (JobRequest request : storage.getAll()) {
            if (tag.equals(request.getTag())) {
                result.add(request);
            }
        }
        return result;
    }

    /** Drops the pending request and stops its run if one is going; true if there was either. */
    public boolean cancel(int jobId) {
        boolean removed = storage.remove(jobId);
        proxy.cancel(jobId);
        Job job;
        synchronized (running) {
            job = running.get(jobId);
        }
        if (job != null) {
            // Only sets the flag; the job has to check isCanceled and stop by itself. The flag
            // also keeps a RESCHEDULE result from being planted again.
            job.cancel();
        }
        // True when a stored request was removed or a run was flagged, even if only one of the two
        // happened.
        return removed || job != null;
    }

    public int cancelAllForTag(@NonNull String tag) {
        int count = 0;
        for (JobRequest request : getAllJobRequestsForTag(tag)) {
            // Counts only requests whose cancel found something to drop or stop.
            if (cancel(request.getJobId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the pending request with this id on the calling thread and settles it: it is dropped,
     * or kept again with a backoff when the job asks to be rescheduled. Null if nothing ran.
     */
    @Nullable
    public Job.Result runJob(int jobId) {
        JobRequest request = storage.get(jobId);
        if (request == null) {
            JobConfig.log(Log.WARN, "No pending request for job " + jobId, null);
            return null;
        }
        Job job = createJob(request.getTag());
        if (job == null) {
            storage.remove(jobId);
            JobConfig.log(Log.WARN, "No creator made a job for " + request, null);
            return null;
        }
        // Removed before the run, so a cancel during the run finds no stored request, and a second
        // trigger for this id finds nothing to run.
        storage.remove(jobId);
        synchronized (running) {
            running.put(jobId, job);
        }
        Job.Result result;
        try {
            result = job.runJob(context, request);
        } catch (RuntimeException e) {
            JobConfig.log(Log.ERROR, "Job " + request + " crashed", e);
            result = Job.Result.FAILURE;
        } finally {
            synchronized (running) {
                running.remove(jobId);
            }
        }
        JobConfig.log(Log.DEBUG, "Finished " + request + " with " + result, null);
        // A job cancelled while running is not planted again, even when it asks to be. The first
        // reschedule plants a copy with failure count 1 and a 30 second backoff.
        if (result == Job.Result.RESCHEDULE && !job.isCanceled()) {
            JobRequest next = request.rescheduled(System.currentTimeMillis());
            storage.put(next);
            proxy.plantOneOff(next);
        }
        return result;
    }

    @Nullable
    private Job createJob(String tag) {
        // Creators are asked in the order they were added; the first non-null job wins.
        for (JobCreator creator : creators) {
            Job job = creator.create(tag);
            if (job != null) {
                return job;
            }
        }
        return null;
    }
}
