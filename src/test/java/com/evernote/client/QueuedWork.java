package com.evernote.client;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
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
    /** The account service's work alone: a sync that its work asks for is queued on another thread, at any time after. */
    private static final List<Intent> EVERNOTE_SERVICE_WORK = new CopyOnWriteArrayList<>();

    @Implementation(minSdk = 26)
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        INTENTS.add(work.getIntent());
        if (EvernoteService.class.getName().equals(job.getService().getClassName())) {
            EVERNOTE_SERVICE_WORK.add(work.getIntent());
        }
        return super.enqueue(job, work);
    }

    /** Hands the last work queued to the sync service to it, as the system's job would; false while none is queued. */
    public static boolean runLastOnSyncService() {
        for (int i = INTENTS.size() - 1; i >= 0; i--) {
            // work handed to a service with a plain intent (the app's delayed reminder start) names no component
            ComponentName component = INTENTS.get(i).getComponent();
            if (component != null && SyncService.class.getName().equals(component.getClassName())) {
                Robolectric.setupService(SyncService.class).onHandleWork(INTENTS.get(i));
                return true;
            }
        }
        return false;
    }

    /** Hands the last work queued to the account service to it, as the system's job would. */
    public static void runLastOnEvernoteService() {
        Robolectric.setupService(EvernoteService.class).onHandleWork(EVERNOTE_SERVICE_WORK.get(EVERNOTE_SERVICE_WORK.size() - 1));
    }
}
