/*
 * Drives the note picker end to end: a signed-in account gets a new notebook, one note row is
 * written into it through the notes content provider, and the picker activity is built in picker
 * mode. The test then polls until the list fragment's adapter holds that row. Tapping position 0
 * must finish the picker with RESULT_OK and the note's guid as the result extra. Both polling
 * loops pair a real sleep with running the main looper, because the list is read off the main
 * thread and the result comes back through posted work.
 */
package com.evernote.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.AppLocator;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note list on its own, as the note picker that a super note's "link a note" opens. */
@RunWith(RobolectricTestRunner.class)
public class NoteListAloneActivityTest {

    @Test
    public void thePickerListsTheNotesAndHandsTheTappedOneBack() throws Exception {
        // Reset before signing in, so the sign-in below is not mixed with accounts kept from an
        // earlier test's component.
        AppLocator.resetComponent();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4304);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        // The row is active and belongs to the notebook just created; the assertion after the load
        // expects exactly this one note in the list.
        ContentValues values = new ContentValues();
        values.put("guid", "note-7");
        values.put("notebook_guid", notebook);
        values.put("title", "Packing list");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernoteNotePickerActivity.class)
                .putExtra("IS_PICKER_MODE", true);
        // setup() takes the activity through create, start and resume, so the list fragment exists
        // but its delayed first load has not run yet.
        EvernoteNotePickerActivity picker = Robolectric.buildActivity(EvernoteNotePickerActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) picker.getMainFragment();
        // the list's first load waits a second after the screen comes up, then reads off the main thread
        for (int i = 0; i < 1500 && (list.noteAdapter == null || list.noteAdapter.getCount() == 0); i++) {
            // Up to 1500 rounds of a 20 ms real sleep plus 100 ms of looper time, which is about
            // 30 s of wall clock and 150 s of looper time. The sleep lets the background read
            // finish, and idleFor moves the looper past the one-second delay.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, list.noteAdapter.getCount());

        // A null view with position 0 and id 0 stands for a tap on the only row; the checks below
        // expect picker mode to turn it into a finished activity with a result.
        list.handleAdapterItemClick(null, 0, 0);
        // Plain idle() is enough here because no delay is involved; the loop only waits for work
        // that other threads post back to the main looper.
        for (int i = 0; i < 1500 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("note-7", shadowOf(picker).getResultIntent().getStringExtra("note_guid"));
    }
}
