/*
 * Checks that asking for a message sync queues the message sync service with the job scheduler. It
 * also checks that running the queued work broadcasts a messages-updated intent carrying the same
 * account. The test reads the pending job from the scheduler, then hands the service a work intent
 * built like the queued one, as the system's job would.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The message sync service, queued as the chat screens ask for a message sync of their account. */
@RunWith(RobolectricTestRunner.class)
public class MessageSyncServiceTest {

    @Before
    public void setUp() throws Exception {
        // A fresh component and fresh work queues keep the account manager and enqueuers made for
        // earlier tests from taking this test's work.
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void aRequestedMessageSyncTellsTheAccountsListenersThatMessagesChanged() {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5501);

        MessageSyncService.requestSync(account);
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000005);
        assertEquals(MessageSyncService.class.getName(), queued.getService().getClassName());

        Intent work = new Intent(app, MessageSyncService.class).setAction(MessageSyncService.SYNC_ACTION);
        AppLocator.accountManager().putAccountToIntent(work, account);
        // onHandleWork is called directly on a service that Robolectric sets up, so the sync runs
        // on the test thread before the broadcasts are read.
        Robolectric.setupService(MessageSyncService.class).onHandleWork(work);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast sent has to be the update; any earlier ones are passed over.
        Intent updated = sent.get(sent.size() - 1);
        assertEquals(MessageSyncService.ACTION_MESSAGES_UPDATED, updated.getAction());
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(updated));
    }
}
