/*
 * Drives the reminder service along three paths: a notification's broadcast that queues the
 * service, planned jobs run directly through the job manager, and the same jobs started the way
 * the platform's job service starts them. Each test signs in an account, and the later two store a
 * note with a due reminder through the content resolver. They then check that one request is
 * planned under the "ReminderService" tag and that the alarm's run posts a notification keyed by
 * the hash of the note guid.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ClipData;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.android.job.v21.PlatformJobService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;

/** The reminder service, reached through the receiver that the reminder notifications' actions go to. */
@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    /**
     * Resets the component and remakes the job manager and enqueuers for this test's program, so
     * the tag lookups below see only this test's requests.
     */
    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void aNotificationBroadcastQueuesTheServiceWhichPlansTheNextReminderRun() {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5301);

        // The work carries only the account extra; it is wrapped for the broadcast, and later the
        // same intent is handed unwrapped to the service.
        Intent work = new Intent();
        AppLocator.accountManager().putAccountExtra(work, account);
        // the notification's pending broadcast carries the service intent wrapped like this
        app.sendBroadcast(ReminderService.StartReminderServiceReceiver.wrapIntent(work));
        // Idling the main looper lets the broadcast reach its receiver before the scheduler is
        // read for the queued job.
        shadowOf(Looper.getMainLooper()).idle();
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000004);
        assertEquals(ReminderService.class.getName(), queued.getService().getClassName());

        Robolectric.setupService(ReminderService.class).onHandleWork(work);

        // One request under the tag, starting between one and five seconds out, shows that the run
        // planned its next wake-up; getStartMs is a delay from now, not a clock time.
        Set<JobRequest> planned = JobManager.instance().getAllJobRequestsForTag("ReminderService");
        assertEquals(1, planned.size());
        long due = planned.iterator().next().getStartMs();
        assertTrue("the next run is a few seconds out: " + due, due >= 1000 && due <= 5000);
    }

    @Test
    public void theReminderRunPlansTheAlarmOfTheNextDueReminderWhichPostsItsNotification() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5302);
        // The due time is 30 minutes ahead, 1,800,000 ms, which the alarm's start is later
        // compared against.
        long due = System.currentTimeMillis() + 30 * 60 * 1000L;
        storeReminderNote("note-due", "Call back", due);

        // the wake-up that the service plans: no reminder extras yet
        ReminderService.ReminderJob.scheduleAlarm(System.currentTimeMillis());
        // runJob runs the wake-up on this thread, and that run scans the stored reminders and
        // plants the alarm for the due note.
        JobRequest wakeUp = JobManager.instance().getAllJobRequestsForTag("ReminderService").iterator().next();
        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(wakeUp.getJobId()));

        Set<JobRequest> planned = JobManager.instance().getAllJobRequestsForTag("ReminderService");
        assertEquals(1, planned.size());
        JobRequest alarm = planned.iterator().next();
        // The alarm's delay must fall within a minute of 1,800,000 ms, which leaves room for the
        // time spent between storing the note and planning.
        assertTrue("the alarm is set for the due time: " + alarm.getStartMs(),
                Math.abs(alarm.getStartMs() - 30 * 60 * 1000L) < 60 * 1000L);
        // The extras carry the alarm flag plus the note guids and account ids that the alarm run
        // reads back.
        PersistableBundleCompat extras = alarm.getExtras();
        assertTrue(extras.getBoolean("REMINDER_ALARM_NOTIFICATION", false));
        assertEquals("[note-due]", Arrays.toString(extras.getStringArray("EXTRA_REMINDER_NOTE_GUIDS")));
        assertEquals("[5302]", Arrays.toString(extras.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS")));

        // the alarm's run posts the note's reminder; a tap goes back to the service to show the note
        assertEquals(Job.Result.SUCCESS, JobManager.instance().runJob(alarm.getJobId()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under the hash of the note guid, so the test looks this one up
        // by "note-due".hashCode().
        Notification posted = shadowOf(nm).getNotification("note-due".hashCode());
        assertEquals("Call back", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The tap's pending intent wraps the service intent under EXTRA_INTENT, as the broadcast
        // in the first test does.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent().getParcelableExtra("EXTRA_INTENT");
        assertTrue(tap.getBooleanExtra("REMINDER_USER_SHOW_NOTE", false));
        assertEquals("note-due", tap.getStringExtra("EXTRA_REMINDER_NOTE_GUID"));
    }

    /** A note of the signed-in account with a reminder due then, as the reminder form saves it. */
    private static void storeReminderNote(String guid, String title, long due) {
        // task_due_date holds the due time that the service plans its alarm for; the other columns
        // fill a plain active note in notebook nb-1.
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("notebook_guid", "nb-1");
        note.put("title", title);
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 1);
        note.put("task_date", 1500L);
        note.put("task_due_date", due);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, note);
    }

    @Test
    public void thePlatformStartsTheReminderJobsAsTheyFallDueAndTheAlarmPostsTheNotification() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(5303);
        // Due in one minute, so the alarm that the wake-up plants falls due soon after.
        storeReminderNote("note-soon", "Water the plants", System.currentTimeMillis() + 60 * 1000L);
        ReminderService.ReminderJob.scheduleAlarm(System.currentTimeMillis());

        // the wake-up, then the alarm that it plants for the due time, each started by the host's scheduler
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        // Two rounds run: first the wake-up planted by scheduleAlarm, then the alarm that the
        // wake-up's run plants; each round looks up the current request under the tag again.
        for (int run = 0; run < 2; run++) {
            int id = JobManager.instance().getAllJobRequestsForTag("ReminderService").iterator().next().getJobId();
            JobInfo planted = scheduler.getPendingJob(id);
            assertEquals(PlatformJobService.class.getName(), planted.getService().getClassName());
            // JobParameters has no public constructor, so its hidden one is called by reflection
            // with the job id and the planted job's extras, and the other arguments are left null,
            // zero or false.
            JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                    Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class,
                    Network.class).newInstance(null, null, id, planted.getExtras(), null, null, 0, false, false, false, null, null, null);
            // onStartJob hands the job off and the run goes on elsewhere, so the loop below waits
            // for it.
            Robolectric.setupService(PlatformJobService.class).onStartJob(params);
            // the run plants the next one
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && JobManager.instance()
                    .getAllJobRequestsForTag("ReminderService").stream().noneMatch(next -> next.getJobId() != id); ) {
                // Polls every 20 ms, for up to 20 seconds, until a request with an id other than
                // the one just started appears under the tag: the next job that run planted.
                Thread.sleep(20);
            }
        }
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // This notification exists only if the second round's alarm ran.
        Notification posted = shadowOf(nm).getNotification("note-soon".hashCode());
        assertEquals("Water the plants", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
