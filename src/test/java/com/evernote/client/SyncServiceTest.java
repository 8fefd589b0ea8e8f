package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The sync service, queued by a sync request for an account whose service can't be reached. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
        SyncService.setPaused(false);
    }

    @Test
    public void aRequestedSyncStartsThenEndsInASyncErrorAndFreesTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5401);
        TestObserver<SyncEvent> events = SyncService.observeEvents(SyncEvent.class).test();

        assertTrue(SyncService.requestSync(account));
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000007);
        assertEquals(SyncService.class.getName(), queued.getService().getClassName());

        Intent work = new Intent(app, SyncService.class)
                .putExtra(SyncService.EXTRA_SYNC_OPTIONS, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false));
        Robolectric.setupService(SyncService.class).onHandleWork(work);

        List<SyncEvent> seen = events.values();
        assertTrue(seen.toString(), seen.get(0) instanceof SyncEvent.SyncStarted);
        assertTrue(seen.toString(), seen.get(seen.size() - 2) instanceof SyncEvent.SyncError);
        assertTrue(seen.toString(), seen.get(seen.size() - 1) instanceof SyncEvent.AccountSyncCompleted);
        assertFalse(SyncService.SYNCING_ACCOUNTS.contains(account));
    }
}
