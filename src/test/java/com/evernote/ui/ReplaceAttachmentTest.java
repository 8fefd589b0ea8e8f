/*
 * Drives the attachment-editing round trip in the rich-text note editor. openStoredNote inserts a
 * note row through the content provider, writes its ENML file, opens NewNoteActivity on that guid
 * and waits until the composer holds the note's text. The test then attaches a file and marks it
 * as the attachment being edited. It feeds an edit result through onActivityResult and polls until
 * the composer's entry under the same key points at the edited file. Finally it checks that the
 * entry kept its ceGuid, took the new length, stayed the only attachment and marked the note
 * dirty.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An attachment of the note opened in an app that edits it comes back and takes the old one's place. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceAttachmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * Writes the text as UTF-8 into an edits folder under the app's files directory and returns a
     * file Uri. mkdirs creates the folder on first use and does nothing later, and Files.write
     * overwrites a file of the same name.
     */
    private static Uri file(String name, String text) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edits");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** Opens a stored note in the editor, as a note of the list opens it, once its content is in the composer. */
    private static CeNoteFragment openStoredNote(AbstractAccount account, String guid) throws Exception {
        // The note row needs a notebook_guid to belong to, so a notebook is created first.
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Scans", false);
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", notebook.guid);
        values.put("title", "Contract");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        String enml = "<en-note><div>Signed copy</div></en-note>";
        // The content goes to the path the account's linked note provider gives for this guid. The
        // wait below ends only once this text, "Signed copy", is in the composer.
        Files.write(Paths.get(account.getLinkedNoteProvider().getEnmlPath(guid, false, true, false)),
                enml.getBytes(StandardCharsets.UTF_8));
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", guid)).setup().get();
        // Runs the activity's pending fragment transactions now, so the main fragment is attached
        // before it is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        CeNoteFragment fragment = (CeNoteFragment) activity.getMainFragment();
        // Waits up to about 30 seconds (1500 rounds of 20 ms) for the composer's character count
        // to reach 11, the length of "Signed copy", as the sign that the content has loaded. The
        // assertion then fails on a timeout.
        for (int i = 0; i < 1500 && fragment.composer.charCountWithSpaces != "Signed copy".length(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Signed copy".length(), fragment.composer.charCountWithSpaces);
        return fragment;
    }

    @Test
    public void theEditedFileReplacesTheAttachmentUnderItsNameAndPlace() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4911);
        Context app = RuntimeEnvironment.getApplication();
        CeNoteFragment fragment = openStoredNote(account, "note-4911");
        RichTextComposerCe composer = fragment.composer;

        // a file attached to the note
        Attachment scan = new Attachment(app, file("scan.txt", "first draft"), 0, "scan.txt", "text/plain", 11, null, null);
        // The length 11 passed to the Attachment matches "first draft". blockingAwait returns only
        // once the attach request completes, so the composer already holds the entry when it is
        // looked up under "scan.txt".
        fragment.createAttachmentRequest(scan).blockingAwait();
        AttachmentCe shown = (AttachmentCe) composer.getAttachmentByHash("scan.txt");
        assertNotNull(shown);

        // opened for editing (viewAttachment keeps it), the app that edited it hands back the file
        fragment.attachment = shown;
        // Cleared here so that the final assertTrue proves the replacement itself marked the rich
        // text dirty.
        fragment.richTextDirty = false;
        Uri edited = file("scan-edited.txt", "second, longer draft");
        // Hands the edit back as a finished edit request would arrive: result OK, with the new
        // file's Uri as the intent data.
        fragment.onActivityResult(NewNoteFragment.REQUEST_EDIT_ATTACHMENT, Activity.RESULT_OK, new Intent().setData(edited));

        // once the note has loaded, the edited file is shown in the old one's place, under its name
        for (int i = 0; i < 1500 && !edited.equals(composer.getAttachmentByHash("scan.txt").getUri()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AttachmentCe replaced = (AttachmentCe) composer.getAttachmentByHash("scan.txt");
        assertEquals(edited, replaced.getUri());
        // An unchanged ceGuid shows the attachment was swapped in place rather than removed and
        // added again. The length is the new text's 20 characters, and exactly one attachment
        // remains.
        assertEquals(shown.ceGuid, replaced.ceGuid);
        assertEquals("second, longer draft".length(), replaced.length);
        assertEquals(1, composer.getAttachments().getAttachments().size());
        assertTrue(fragment.richTextDirty);
    }
}
