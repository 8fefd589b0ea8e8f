/*
 * Queries the partner provider's all-notes URI before and after sign-in. Memo and plain notes are
 * inserted through the main note provider with a content class set. The tests check that only
 * active rows of the memo class are listed. They also check that a projection entry which is not a
 * plain column name throws, and that a caller's selection cannot bring in rows outside that
 * filter. The insert helper builds on the shared note row and adds content_class, which is null
 * for a plain note.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider that partner apps read under the com.evernote.evernoteprovider authority: it lists
 * the signed-in account's active memo notes, and nothing while no one is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyIntegrationProviderTest {

    private static final Uri ALL_NOTES = Uri.parse("content://com.evernote.evernoteprovider/allaccountnotes");

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void listsOnlyTheActiveMemoNotesOfTheSignedInAccount() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] projection = {"guid", "title", "linked_notebook_guid"};
        // Before anyone is signed in, the query returns null rather than an empty cursor.
        assertNull(resolver.query(ALL_NOTES, projection, null, null, null));

        AbstractAccount account = AccountNoteStoreTest.signIn(4301);
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Memos", false);
        assertNull(notebook.error);
        insert(resolver, "memo-1", notebook.guid, "Call back", true, "lg.qmemo");
        insert(resolver, "memo-2", notebook.guid, "Old memo", false, "lg.qmemo");
        // Three rows are inserted: an active memo, an inactive memo and an active note with no
        // content class. Only the first should be listed.
        insert(resolver, "note-3", notebook.guid, "Plain note", true, null);

        try (Cursor cursor = resolver.query(ALL_NOTES, projection, null, null, "title")) {
            assertNotNull(cursor);
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("memo-1", cursor.getString(0));
            assertEquals("Call back", cursor.getString(1));
            assertTrue(cursor.isNull(2));
        }
        // Selecting the inactive memo by title gives no rows, so the caller's selection cannot
        // reach past the active filter.
        try (Cursor cursor = resolver.query(ALL_NOTES, projection, "title=?", new String[] {"Old memo"}, null)) {
            assertEquals(0, cursor.getCount());
        }
        // The same path with a trailing slash is a different URI; it is not answered and gives
        // null.
        assertNull(resolver.query(Uri.parse(ALL_NOTES + "/"), projection, null, null, null));
    }

    @Test
    public void refusesAProjectionEntryThatIsNotAColumn() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        signInWithAMemo(resolver, 4302);

        // "title || guid" is an SQL expression joining two columns. It must be refused with
        // IllegalArgumentException because it is not a column name.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(ALL_NOTES, new String[] {"guid", "title || guid"}, null, null, null));
    }

    @Test
    public void keepsTheCallersSelectionInsideTheMemoFilter() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String notebookGuid = signInWithAMemo(resolver, 4303);
        insert(resolver, "memo-2", notebookGuid, "Old memo", false, "lg.qmemo");

        // The selection has unbalanced brackets that would close a surrounding bracket and OR in a
        // second title. Getting only memo-1 back shows the inactive memo stays filtered out.
        try (Cursor cursor = resolver.query(ALL_NOTES, new String[] {"guid"}, "title=?) OR (title=?",
                new String[] {"Call back", "Old memo"}, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("memo-1", cursor.getString(0));
        }
    }

    /** Signs the user in with a "Memos" notebook holding one active memo, and returns the notebook's guid. */
    private static String signInWithAMemo(ContentResolver resolver, int userId) {
        AbstractAccount account = AccountNoteStoreTest.signIn(userId);
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Memos", false);
        insert(resolver, "memo-1", notebook.guid, "Call back", true, "lg.qmemo");
        return notebook.guid;
    }

    private static void insert(ContentResolver resolver, String guid, String notebookGuid, String title,
            boolean active, String contentClass) {
        ContentValues values = AccountNoteStoreTest.note(guid, notebookGuid, title, active);
        // A null content_class marks a plain note; the key is still put, with a null value.
        values.put("content_class", contentClass);
        assertNotNull(resolver.insert(NoteProviderUris.Notes.notes, values));
    }
}
