package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.EvernoteJobCreator;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

/** The reminder service, reached through the receiver that the reminder notifications' actions go to. */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        // the job manager is a process singleton: this test's application gets its own, as the app makes it
        java.lang.reflect.Field field = JobManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        JobManager.create(RuntimeEnvironment.getApplication()).addJobCreator(new EvernoteJobCreator());
    }

    @Test
    public void aNotificationBroadcastQueuesTheServiceWhichPlansTheNextReminderRun() {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5301);

        Intent work = new Intent();
        AppLocator.accountManager().putAccountExtra(work, account);
        // the notification's pending broadcast carries the service intent wrapped like this
        app.sendBroadcast(ReminderService.StartReminderServiceReceiver.wrapIntent(work));
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000004);
        assertEquals(ReminderService.class.getName(), queued.getService().getClassName());

        Robolectric.setupService(ReminderService.class).onHandleWork(work);

        Set<JobRequest> planned = JobManager.instance().getAllJobRequestsForTag("ReminderService");
        assertEquals(1, planned.size());
        long due = planned.iterator().next().getStartMs();
        assertTrue("the next run is a few seconds out: " + due, due >= 1000 && due <= 5000);
    }
}
