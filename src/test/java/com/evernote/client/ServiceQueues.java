package com.evernote.client;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.evernote.EvernoteJobCreator;
import com.evernote.android.job.JobManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The work queues of the test JVM, which runs a new program for each test where a device process
 * runs one. androidx keeps one enqueuer a job intent service, made with the job scheduler of the
 * program that first queued work to that service, in a static map; the job manager is a process
 * singleton made with the first program's context. Both are made again for this test's program,
 * the job manager with the app's job creator, as Evernote.onCreate adds it.
 */
public final class ServiceQueues {

    private ServiceQueues() {
    }

    public static void forgetEarlierPrograms() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        synchronized (enqueuers.get(null)) {
            ((Map<?, ?>) enqueuers.get(null)).clear();
        }
        Field manager = JobManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        JobManager.create(RuntimeEnvironment.getApplication()).addJobCreator(new EvernoteJobCreator());
    }

    /** Hands the reminder service its queued work, as its platform job does. */
    public static void runReminderService(Intent work) {
        Robolectric.setupService(ReminderService.class).onHandleWork(work);
    }

    /** One run of the sync service for the account, as a queued sync request runs it. */
    public static void runSyncService(AbstractAccount account) {
        Robolectric.setupService(SyncService.class).onHandleWork(new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra(SyncService.EXTRA_SYNC_OPTIONS, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false)));
    }
}
