package com.evernote.client;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric's job scheduler plans the job of the work that is queued to a job intent service and
 * drops the work; this one also keeps the work's intent, for a test to hand to the service as the
 * system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> INTENTS = new CopyOnWriteArrayList<>();

    @Implementation(minSdk = 26)
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        INTENTS.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** Hands the last queued work to the account service, as the system's job would. */
    public static void runLastOnEvernoteService() {
        Robolectric.setupService(EvernoteService.class).onHandleWork(INTENTS.get(INTENTS.size() - 1));
    }
}
