/*
 * Opens the composer on a stored note and on a shared-text new note, then checks the header, the
 * title and the page content that loading produces. composerOf builds the activity and runs
 * pending fragment transactions before taking its main fragment. waitFor polls while idling the
 * main looper, because loading runs off the main thread. The first test also triggers a reload by
 * renaming the note's row and sending the chunk-done broadcast with the account attached.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.clipper.ClipActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.NewNoteAloneActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** The composer's load: an opened note's reload through its handler (101, 102), a new note's intent. */
@RunWith(RobolectricTestRunner.class)
public class CeNoteFragmentLoadTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * Makes up to 1500 polls, 20 ms apart, which is about 30 s. On timeout it returns quietly, so
     * the following assertion is what fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static CeNoteFragment composerOf(Class<? extends NewNoteActivity> screen, Intent intent) {
        NewNoteActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Pending transactions are run before getMainFragment, so the composer fragment is already
        // attached when it is returned.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (CeNoteFragment) activity.getMainFragment();
    }

    @Test
    public void anOpenedNoteShowsItsNotebookInItsHeaderAndReloadsOnASyncChunk() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4941);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Recipes", false).guid;
        ContentValues values = new ContentValues();
        // A row in the new Recipes notebook titled Pancakes; the header and the title field are
        // checked against these values.
        values.put("guid", "note-41");
        values.put("notebook_guid", notebook);
        values.put("title", "Pancakes");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        // The ENML goes to the file the provider names for this note, so the open finds content as
        // well as the row.
        java.nio.file.Files.write(java.nio.file.Paths.get(account.getLinkedNoteProvider().getEnmlPath("note-41", false, true, false)),
                "<en-note><div>Eggs</div></en-note>".getBytes("UTF-8"));

        CeNoteFragment fragment = composerOf(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", "note-41"));
        // the open asks the composer's reload: 101 reads the note's row off the main thread and binds the header
        TextView notebookName = ((View) fragment.headerController).findViewById(R.id.notebook_name);
        // Waits for both the header's notebook name and a non-empty title, since both are filled
        // in after the row is read. contentEquals compares the CharSequence that getText returns.
        waitFor(() -> "Recipes".contentEquals(notebookName.getText()) && fragment.titleEditText.getText().length() > 0);
        assertEquals("Recipes", notebookName.getText().toString());
        // then 102 leaves the viewed note as it is: its title stays
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pancakes", fragment.titleEditText.getText().toString());

        // a sync chunk of the account's own notebooks reloads the note through the same handler
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Crepes");
        // The row is renamed straight through the provider, so only a reload can bring "Crepes"
        // into the title field.
        RuntimeEnvironment.getApplication().getContentResolver().update(NoteProviderUris.Notes.notes, renamed, "guid=?", new String[]{"note-41"});
        Intent chunk = new Intent("com.obnevio.voicenote.action.CHUNK_DONE");
        // The account is put on the broadcast, which marks the chunk as belonging to the account
        // whose note is open.
        AppLocator.accountManager().putAccountToIntent(chunk, account);
        RuntimeEnvironment.getApplication().sendBroadcast(chunk);
        // Polls until the reload has replaced the title with the renamed one.
        waitFor(() -> "Crepes".contentEquals(fragment.titleEditText.getText()));
        assertEquals("Crepes", fragment.titleEditText.getText().toString());
    }

    @Test
    public void aSharedTitleIsTheNewNotesTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4942);
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Intent share = new Intent(app, ClipActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TITLE, "Shopping").putExtra(Intent.EXTRA_TEXT, "Buy milk");
        ClipActivity clipper = Robolectric.buildActivity(ClipActivity.class, share).setup().get();
        // ClipActivity answers the share by starting another activity; that intent is taken and
        // opened in NewNoteAloneActivity.
        Intent newNote = shadowOf(clipper).getNextStartedActivity();

        CeNoteFragment fragment = composerOf(NewNoteAloneActivity.class, newNote);
        // the draft is made off the main thread, then the intent's title is the new note's
        waitFor(() -> fragment.titleEditText.getText().length() > 0);
        assertEquals("Shopping", fragment.titleEditText.getText().toString());
        // and the shared text is its content, handed to the editor's page
        String[] script = new String[1];
        // No ENML is passed and the action does nothing. On every poll the condition stores the
        // last evaluated script, and it ends once that script carries the shared text.
        CeNoteFragmentTest.playEditorPage(fragment.composer, null, () -> { }, () ->
                (script[0] = shadowOf(fragment.composer.webView).getLastEvaluatedJavascript()) != null && script[0].contains("Buy milk"));
        // The script must set rte.content, with the shared text wrapped in a div.
        assertTrue(script[0].contains("rte.content") && script[0].contains("<div>Buy milk<"));
    }
}
