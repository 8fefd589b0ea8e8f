/*
 * Checks the note info panel. The test inserts a note row with author, creation and update times,
 * coordinates, city, country and a source address. It opens RightDrawerNoteInfoActivity with the
 * intent the note view's info action builds and waits for the NoteInfoFragment to fill in. It then
 * checks the author text, a non-empty created date, the location joined from city and country, a
 * visible source row carrying the address, and that the activity stays open.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The note's details panel shows the note's author, dates, place and source page. */
@RunWith(RobolectricTestRunner.class)
public class RightDrawerNoteInfoActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void showsTheNotesDetails() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4792);
        ContentValues note = new ContentValues();
        note.put("guid", "note-i1");
        // The note needs a notebook row to point at; the same notebook name is passed as
        // NOTEBOOK_NAME in the intent below.
        note.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Trips", false).guid);
        note.put("title", "Hotel booking");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        // The times are epoch milliseconds. Only a non-empty created text is asserted, so no
        // particular date format is assumed.
        note.put("created", 1000000000000L);
        note.put("updated", 1100000000000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 1);
        note.put("author", "Ana Lee");
        note.put("source_url", "https://example.com/hotel");
        note.put("latitude", 48.85);
        note.put("longitude", 2.35);
        // City and country are expected back joined with a comma and a space.
        note.put("city", "Paris");
        note.put("country", "France");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, note);

        // the intent that the note view's info action builds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RightDrawerNoteInfoActivity.class)
                .setData(NoteProviderUris.noteUriFor(false, false).buildUpon().appendEncodedPath("note-i1").build())
                .putExtra("NOTEBOOK_NAME", "Trips")
                .putExtra("NOTE_GUID", "note-i1")
                .putExtra("EXTRA_READ_ONLY", false);
        RightDrawerNoteInfoActivity activity = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, intent).setup().get();
        NoteInfoFragment info = (NoteInfoFragment) activity.getMainFragment();

        // the note's row is read off the main thread and shown on it
        for (int i = 0; i < 1500 && info.authorText.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Ana Lee", info.authorText.getText().toString());
        assertFalse(info.createdText.getText().toString().isEmpty());
        assertEquals("Paris, France", info.locationText.getText().toString());
        assertEquals(View.VISIBLE, info.sourceUrlRow.getVisibility());
        assertEquals("https://example.com/hotel", info.sourceUrlText.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
