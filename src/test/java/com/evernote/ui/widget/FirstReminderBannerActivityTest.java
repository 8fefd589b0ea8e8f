/*
 * Opens the first-reminder banner over one stored note for a freshly registered account and checks
 * both of its buttons. The helper writes the note through the notes provider and sets the
 * ask-again threshold to 3 before the activity is built. dueDate reads that note's task_due_date
 * back and returns null when the column is empty. Tomorrow must finish the banner, clear the
 * threshold and, once a worker thread writes it, leave a due date one day past the click. Maybe
 * Later must finish the banner, move the threshold to 4 and write no due date.
 */
package com.evernote.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The first-reminder banner over a note: Tomorrow gives the note a reminder a day ahead, Maybe
 * Later gives none and asks again at four notes; both close the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstReminderBannerActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * Registers a new account under the given user id, with an auth token that holds the id in hex
     * (4501 gives U=1195), so each test uses its own user.
     */
    private FirstReminderBannerActivity openBannerOverNewNote(int userId) {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(userId);
        account.getSessionInfo().setAuthToken("S=s1:U=" + Integer.toHexString(userId) + ":token");
        account.getSessionInfo().setUsername("user" + userId, true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        ContentValues note = new ContentValues();
        note.put("guid", "note-1");
        note.put("notebook_guid", "nb-1");
        note.put("title", "Call the bank");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, note);
        // Starting from 3 lets the Maybe Later test see the threshold raised to the 4 it asserts.
        AppPrefs.showFirstReminderExperimentAtXNotes.setInt(3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FirstReminderBannerActivity.class);
        intent.putExtra("EXTRA_REMINDER_NOTE_GUID", "note-1");
        // Putting the account into the intent ties the banner to the account just registered.
        manager.putAccountToIntent(intent, account);
        return Robolectric.buildActivity(FirstReminderBannerActivity.class, intent).setup().get();
    }

    private static Long dueDate() {
        // Reads only the note-1 row. assertTrue on moveToFirst stops the test if the insert did
        // not land, and isNull keeps an unset due date apart from 0.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"task_due_date"}, "guid=?", new String[]{"note-1"}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.isNull(0) ? null : cursor.getLong(0);
        }
    }

    @Test
    public void tomorrowGivesTheNoteAReminderADayAheadAndCloses() throws Exception {
        FirstReminderBannerActivity activity = openBannerOverNewNote(4501);
        // The time is taken before the click, so the lower bound below covers a due date computed
        // at any moment after it.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.tomorrow).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppPrefs.showFirstReminderExperimentAtXNotes.isSet());

        // The reminder is written on a worker thread.
        for (int i = 0; i < 600 && dueDate() == null; i++) {
            // Up to 600 rounds of 50 ms, about 30 s, stopping as soon as a due date appears.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long due = dueDate();
        // The due date must fall between one day after the click started and one day after now.
        // For example, with before at 1,000,000 ms and now at 1,000,050 ms, any due date from
        // 87,400,000 to 87,400,050 passes.
        assertTrue(due >= before + TimeUnit.DAYS.toMillis(1));
        assertTrue(due <= System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
    }

    @Test
    public void maybeLaterSetsNoReminderAndAsksAgainAtFourNotes() throws Exception {
        FirstReminderBannerActivity activity = openBannerOverNewNote(4502);
        activity.findViewById(R.id.lower_secondary_text_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(4, (int) AppPrefs.showFirstReminderExperimentAtXNotes.value());
        // When no reminder is written there is nothing to poll for, so the test waits a fixed 200
        // ms and drains the main looper before checking that the due date is still null.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dueDate());
    }
}
