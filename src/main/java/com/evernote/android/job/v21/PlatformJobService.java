package com.evernote.android.job.v21;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.evernote.android.job.JobManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Started by the platform job scheduler; runs the pending request of the job id on a worker thread. */
public class PlatformJobService extends JobService {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public boolean onStartJob(final JobParameters params) {
        EXECUTOR.execute(() -> {
            try {
                JobManager.create(PlatformJobService.this).runJob(params.getJobId());
            } finally {
                jobFinished(params, false);
            }
        });
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobManager.create(this).cancel(params.getJobId());
        return false;
    }
}
