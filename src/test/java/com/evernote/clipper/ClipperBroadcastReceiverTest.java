/*
 * Checks that the app-start broadcast makes the clipper's receiver queue WebClipperService work
 * for the default account. The QueuedWork shadow collects enqueued intents in its INTENTS list.
 * The test clears that list after sign-in, then checks both the list and the job scheduler's
 * pending job.
 */
package com.evernote.clipper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The clipper's receiver, reached by the broadcast that the app sends once it has started. */
@RunWith(RobolectricTestRunner.class)
public class ClipperBroadcastReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void theAppStartQueuesTheClipperServiceForTheDefaultAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(6101);
        AbstractAccount expected = AppLocator.accountManager().getDefaultAccount();
        // Cleared after sign-in, so the size check below counts only what the broadcast queued.
        QueuedWork.INTENTS.clear();

        // as Evernote's start-up thread sends it
        app.sendBroadcast(new Intent("com.obnevio.voicenote.action.APP_STARTED"));
        // The receiver runs on the main looper, so the looper must be idled before anything has
        // been queued.
        shadowOf(Looper.getMainLooper()).idle();

        // getPendingJob returns null when no job has this id, so a missing job fails on the next
        // line.
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000000);
        assertEquals(WebClipperService.class.getName(), queued.getService().getClassName());
        assertEquals(1, QueuedWork.INTENTS.size());
        // The account is read back from the queued intent and compared with the default account by
        // user id.
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(QueuedWork.INTENTS.get(0));
        assertEquals(expected.getUserId(), account.getUserId());
    }
}
