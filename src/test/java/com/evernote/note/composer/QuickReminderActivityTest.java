/*
 * Follows a new quick reminder from the list widget's click to the saved note. The click intent
 * carries EXTRA_QUICK_REMINDER and the account, and is broadcast to the widget's click receiver;
 * the activity the receiver then starts must resolve to QuickReminderActivity. The test builds
 * that screen, types a title, hands it a date picker result through onActivityResult and presses
 * OK. The save runs on a worker thread, so the test polls until the screen finishes, then checks
 * the notes table and the job scheduler.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.client.ReminderService;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.evernote.widget.EvernoteWidgetListClickActionReceiver;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The list widget's new reminder entry opens the quick reminder, whose OK saves a note with a reminder and queues the reminder service. */
@RunWith(RobolectricTestRunner.class)
public class QuickReminderActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aQuickReminderFromTheListWidgetIsSavedAsANoteWithItsDueDate() throws Exception {
        ServiceQueues.forgetEarlierPrograms();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6212);
        account.getSessionInfo().setDefaultNotebookGuid("nb-q1");
        Application app = RuntimeEnvironment.getApplication();
        // the list widget's click template completed with a new quick reminder fill-in
        Intent click = new Intent(app, EvernoteWidgetListClickActionReceiver.class).putExtra("EXTRA_QUICK_REMINDER", true);
        AppLocator.accountManager().putAccountInIntent(click, account);
        app.sendBroadcast(click);
        // Idling the main looper delivers the broadcast, after which the activity the receiver
        // started is recorded on the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedActivity();
        // The started intent is resolved through the package manager rather than read from a
        // component, so the check holds however the receiver addressed it.
        ResolveInfo target = app.getPackageManager().resolveActivity(start, 0);
        assertEquals(QuickReminderActivity.class.getName(), target.activityInfo.name);

        QuickReminderActivity screen = Robolectric.buildActivity(QuickReminderActivity.class,
                start.setClassName(app, target.activityInfo.name)).setup().get();
        ((EditText) screen.findViewById(R.id.reminder_title)).setText("Pay the rent");
        // Request code 1 with RESULT_OK and EXTRA_RESULT_DATE stands for the date picker's answer;
        // the screen keeps this value as the reminder's date.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", 1_900_000_000_000L));
        screen.findViewById(R.id.reminder_ok).performClick();

        // the note is written on a worker thread, then the screen closes
        for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
            // Each round sleeps 50 ms and then idles the main looper, for at most 600 rounds,
            // about thirty seconds.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertNull("no failure toast", ShadowToast.getTextOfLatestToast());
        // The saved note is found by its title, and its task_due_date must be exactly the value
        // handed to onActivityResult.
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT task_due_date FROM notes WHERE title=?", new String[] {"Pay the rent"})) {
            assertTrue(c.moveToFirst());
            assertEquals(1_900_000_000_000L, c.getLong(0));
        }
        // the due date is handed to the reminder service, which plans its alarm
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The pending job is looked up by this fixed id. If no job was scheduled, getPendingJob
        // returns null and the test fails there.
        assertEquals(ReminderService.class.getName(), scheduler.getPendingJob(2147000004).getService().getClassName());
    }
}
