/*
 * Starts the composer's screens the way the program routes to them and checks that each hosts a
 * CeNoteFragment. storeNote inserts a note row through the content provider and writes ENML to the
 * path the linked note provider gives for that guid. composerOf flushes pending fragment
 * transactions and requires the main fragment to be a CeNoteFragment with a view and a title
 * field. assertShowsTitle then polls until the stored title appears. The component is reset before
 * each test, and each test signs in its own account number.
 */
package com.evernote.note.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.clipper.ClipActivity;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.obnevio.main.activity.VoiceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The composer's own screens as the program starts them: the router's note screens and the new note opened alone. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    private static CeNoteFragment composerOf(NewNoteActivity activity) {
        // The main fragment may still sit in a pending transaction after setup, so transactions
        // are executed before it is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getMainFragment() instanceof CeNoteFragment);
        CeNoteFragment fragment = (CeNoteFragment) activity.getMainFragment();
        assertNotNull(fragment.getView());
        // assertShowsTitle reads titleEditText directly, so it must exist before polling starts.
        assertNotNull(fragment.titleEditText);
        return fragment;
    }

    /** A stored plain note of the account, with its ENML file. */
    private static String storeNote(AbstractAccount account, String guid, String title) throws Exception {
        // The note is filed in a new notebook whose guid is returned, so a test can compare it
        // with the notebook the note screen reports.
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Home", false);
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", notebook.guid);
        values.put("title", title);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        // The row is inserted through the provider's notes URI. The ENML file is written right
        // after for the same guid, so row and body exist together before any screen opens.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        java.nio.file.Files.write(java.nio.file.Paths.get(account.getLinkedNoteProvider().getEnmlPath(guid, false, true, false)),
                "<en-note><div>Tuesday</div></en-note>".getBytes("UTF-8"));
        return notebook.guid;
    }

    private static void assertShowsTitle(CeNoteFragment fragment, String title) throws InterruptedException {
        // the note's row is read off the main thread, then its title shows on the main thread
        for (int i = 0; i < 1500 && fragment.titleEditText.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, fragment.titleEditText.getText().toString());
    }

    @Test
    public void aReminderRowOpensItsNoteInTheRoutersNoteScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4731);
        String notebookGuid = storeNote(account, "note-7", "Call the plumber");

        // the intent of ReminderListFragment.onNoteClick: the editor of this install is the composer
        Intent intent = new Intent().putExtra("note_guid", "note-7").putExtra("NOTE_TYPE", 4).putExtra("NAME", "Call the plumber");
        // The router chooses the class; the assertion fails if it routes anywhere but
        // NoteActivity.
        intent.setClass(app, ActivityRouter.getNoteActivity());
        assertEquals(NoteActivity.class.getName(), intent.getComponent().getClassName());

        CeNoteFragment fragment = composerOf(Robolectric.buildActivity(NoteActivity.class, intent).setup().get());
        assertShowsTitle(fragment, "Call the plumber");
        // The fragment must report the notebook that storeNote created for the row.
        assertEquals(notebookGuid, fragment.getNotebookGuid());
    }

    @Test
    public void aNoteOfASpaceOpensAloneInTheRoutersNewNoteScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4733);
        storeNote(account, "note-8", "Garden plan");

        // CooperationSpaceNotesFragment.openNote
        Intent intent = account.noteHelper().getNoteViewIntent("note-8", true);
        intent.setClass(app, ActivityRouter.getNewNoteAloneActivity());
        assertEquals(NewNoteAloneNoPopupActivity.class.getName(), intent.getComponent().getClassName());

        assertShowsTitle(composerOf(Robolectric.buildActivity(NewNoteAloneNoPopupActivity.class, intent).setup().get()), "Garden plan");
    }

    @Test
    public void aSharedTextWithoutALinkOpensTheNewNoteAloneOverTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(4732);
        Intent share = new Intent(app, ClipActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Buy milk");
        ClipActivity clipper = Robolectric.buildActivity(ClipActivity.class, share).setup().get();

        // The clipper does not host the composer itself: the most recently started intent is the
        // new-note-alone screen, carrying the shared text unchanged.
        Intent newNote = shadowOf(clipper).getNextStartedActivity();
        assertEquals(NewNoteAloneActivity.class.getName(), newNote.getComponent().getClassName());
        assertEquals("Buy milk", newNote.getStringExtra(Intent.EXTRA_TEXT));
        // the main screen was started first, to be under the new note
        assertEquals(VoiceMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Opening that intent must produce a composer fragment. No title is polled for, since no
        // stored note backs it.
        composerOf(Robolectric.buildActivity(NewNoteAloneActivity.class, newNote).setup().get());
    }
}
