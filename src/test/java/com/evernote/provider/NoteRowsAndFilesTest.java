/*
 * Each test starts from a fresh component, a signed-in account and one note row, note-f1, inserted
 * through the content provider. It then works on that note's URI. Content written to its ENML file
 * URI is read back and found on disk, an update changes its title, and a delete removes its row
 * only once. The title helper queries the row by guid, so each result is checked through the
 * provider.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A note's row and content file changed through the content provider, as the editor and the sync
 * do: the account's write, delete and file helpers behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRowsAndFilesTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private AbstractAccount account;
    private Uri note;

    @Before
    public void signedInWithANote() {
        com.evernote.util.AppLocator.resetComponent();
        account = AccountNoteStoreTest.signIn(4401);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        resolver.insert(NoteProviderUris.Notes.notes, AccountNoteStoreTest.note("note-f1", notebook, "Packing list", true));
        // The note's own URI is the notes URI with its guid appended, so update and delete act on
        // that single row.
        note = Uri.withAppendedPath(NoteProviderUris.Notes.notes, "note-f1");
    }

    private String title() {
        try (Cursor cursor = resolver.query(NoteProviderUris.Notes.notes, new String[] {"title"}, "guid=?", new String[] {"note-f1"}, null)) {
            // Returns null when no row matches; the delete test relies on this to see that the row
            // is gone.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void contentWrittenToTheNotesFileUriIsReadBack() throws Exception {
        // Appending content/enml to the note URI addresses the note's ENML file rather than its
        // row.
        Uri content = Uri.withAppendedPath(note, "content/enml");
        String enml = "<en-note><div>Socks</div></en-note>";
        // the streams stay open: closing a descriptor needs java.io opened to Robolectric, which the
        // build's JVM arguments leave closed
        OutputStream out = resolver.openOutputStream(content, "w");
        out.write(enml.getBytes(StandardCharsets.UTF_8));
        assertEquals(enml, new String(readAll(resolver.openInputStream(content)), StandardCharsets.UTF_8));
        // The file must exist at the path that the account's linked-note provider computes for
        // note-f1.
        assertTrue(new java.io.File(account.getLinkedNoteProvider().getEnmlPath("note-f1", false, false, false)).exists());
    }

    @Test
    public void anUpdateChangesTheRowOfTheNote() {
        ContentValues values = new ContentValues();
        values.put("title", "Packing list for May");
        // Exactly one row is updated, because the URI names a single note and no selection is
        // given.
        assertEquals(1, resolver.update(note, values, null, null));
        assertEquals("Packing list for May", title());
    }

    @Test
    public void deletingTheNotesUriRemovesItsRow() {
        assertEquals(1, resolver.delete(note, null, null));
        assertEquals(null, title());
        // A second delete finds no row, so it returns 0 rather than failing.
        assertFalse(resolver.delete(note, null, null) > 0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // InputStream.read into a non-empty buffer returns at least one byte, or -1 at end of
        // stream, so the loop ends only when the stream is exhausted.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
