/*
 * Covers the note-picking path that another app starts. The test inserts one note row through the
 * app's content provider, then starts the URI broker with the picker action. It follows the intent
 * the broker starts into the picker activity and waits for the list to load. Tapping the note's
 * title must finish the picker with that note's guid in its result.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.util.AppLocator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app picks a note: the picker lists the notes and returns the one tapped instead of opening it. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteNotePickerActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theTappedNoteGoesBackToTheCaller() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4793);
        ContentValues note = new ContentValues();
        note.put("guid", "note-p1");
        // The note needs a notebook row to belong to, so a new notebook is created and its guid
        // used.
        note.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        note.put("title", "Receipt");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        note.put("cached", 1);
        note.put("dirty", 1);
        // Inserting through the provider URI writes the row the same way the app's own code would.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, note);

        // the picker action that the URI broker answers
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class,
                new Intent("com.obnevio.voicenote.action.NOTE_PICKER")).setup().get();
        // Runs main-looper tasks delayed by up to one second, so the broker has started its next
        // activity before the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent open = shadowOf(broker).getNextStartedActivity();
        assertEquals(EvernoteNotePickerActivity.class.getName(), open.getComponent().getClassName());

        EvernoteNotePickerActivity picker = Robolectric.buildActivity(EvernoteNotePickerActivity.class, open).setup().get();
        // The picker's main fragment holds the note list and its adapter.
        NoteListPickerFragment list = (NoteListPickerFragment) picker.getMainFragment();
        // the list's first load waits a second after the screen resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Up to 1500 rounds of 20 ms, about 30 s. The adapter is null until the first load binds,
        // so both null and empty mean keep waiting.
        for (int i = 0; i < 1500 && (list.noteAdapter == null || list.noteAdapter.getCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One row for the one note inserted above.
        assertEquals(1, list.noteAdapter.getCount());

        // a tap on the note's row (after its group's header)
        View row = list.listView.getAdapter().getView(1, null, list.listView);
        ((com.evernote.ui.helper.NoteListAdapter.SnippetViewHolder) row.getTag()).titleText.performClick();
        // the result is built off the main thread and handed back on it
        for (int i = 0; i < 1500 && !picker.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A timeout in the loop above would surface here as a failure.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result intent carries the guid under note_guid.
        assertEquals("note-p1", shadowOf(picker).getResultIntent().getStringExtra("note_guid"));
    }
}
