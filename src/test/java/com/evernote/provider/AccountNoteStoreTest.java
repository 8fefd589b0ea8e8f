/*
 * Signs a test account in through the account manager and writes a notebook and a note row through
 * the notebook helper and the content provider. It then reads them back with the notebook query
 * and the note list helper that the screens use. The static signIn and note helpers are reused by
 * the other provider tests, each of which resets the component before signing in. A last test
 * marks an existing database as an older version and expects reopening it to give null.
 */
package com.evernote.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.notebook.NotebookQuery;
import com.evernote.util.AppLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The note store of a signed-in account: notebooks and notes written through the program's own
 * helpers and its content provider are read back by the queries that the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountNoteStoreTest {

    @org.junit.Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
    }

    /** Adds the account as the sign-in does: created, given its token and name, then registered. */
    static AbstractAccount signIn(int userId) {
        // The token carries the user id in hex, so 4001 gives U=fa1. The username is "user" plus
        // the decimal id, for example user4001.
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(userId);
        account.getSessionInfo().setAuthToken("S=s1:U=" + Integer.toHexString(userId) + ":token");
        account.getSessionInfo().setUsername("user" + userId, true);
        // Registering last, with auth built from the prepared account, makes it the active
        // account, as the first test asserts.
        manager.registerAccount(account, manager.buildAccountAuth(account));
        return account;
    }

    /** A note row as the content provider takes it. */
    static ContentValues note(String guid, String notebookGuid, String title, boolean active) {
        // Fills the columns a note row needs. Created is 1000 and updated is 2000, and the date
        // test reads that 2000 back through the list.
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", notebookGuid);
        values.put("title", title);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        // Stores the flag as 1 or 0. Inactive rows are the ones the partner provider test expects
        // to be filtered out.
        values.put("is_active", active ? 1 : 0);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        return values;
    }

    static NoteListHelper listAll(AbstractAccount account) {
        NoteFilter filter = new NoteFilter(account);
        // Lists the account's notes sorted by updated date, through the URI the filter builds. The
        // true result of loadFromUri is asserted, so a failed load stops the test before counts
        // are read.
        NoteListHelper helper = new NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_DATE_UPDATED_91, filter);
        assertEquals(true, helper.loadFromUri(Uri.parse(filter.getUri())));
        return helper;
    }

    @Test
    public void notebookAndNoteWrittenForTheSignedInAccountAreListed() throws Exception {
        AbstractAccount account = signIn(4001);
        assertEquals(account, AppLocator.accountManager().getActiveAccount());

        // The null error is asserted before the new guid is used for the note row.
        NotebookUtil.NameCheckResult created = account.getNotebookUtil().createUniqueNotebook("Trips", false);
        assertNull(created.error);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(NoteProviderUris.Notes.notes, note("note-1", created.guid, "Packing list", true)));

        // The guid is read without moving the cursor, so the returned cursor is expected to be on
        // its first row already.
        NotebookQuery.QueryResult notebooks = new NotebookQuery(account).queryPersonalNotebooks(1, false, false, true);
        assertEquals(1, notebooks.personalCount);
        assertEquals(created.guid, notebooks.cursor.getString(notebooks.cursor.getColumnIndexOrThrow("guid")));

        NoteListHelper notes = listAll(account);
        assertEquals(1, notes.getCount());
        assertEquals("Packing list", notes.getTitle(0));
        assertEquals("note-1", notes.getGuid(0));
        assertEquals(created.guid, notes.getNotebookGuid(0));
    }

    @Test
    public void listedNoteDateIsFormattedByTheListsDateStrategy() throws Exception {
        AbstractAccount account = signIn(4002);
        NotebookUtil.NameCheckResult created = account.getNotebookUtil().createUniqueNotebook("Trips", false);
        assertNotNull(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(NoteProviderUris.Notes.notes, note("note-2", created.guid, "Packing list", true)));

        NoteListHelper notes = listAll(account);
        // The lambda replaces date formatting, so the raw updated time 2000 appears in the string.
        notes.setDateStrategy((context, time) -> "updated " + time);
        // column 3 is the note's updated time
        assertEquals("updated 2000", notes.getDateString(0, 3));
    }

    @Test
    public void aDatabaseWhoseEarlyUpgradeStepFailsIsNotOpenedAsUpgraded() throws Exception {
        AbstractAccount account = signIn(4003);
        SQLiteOpenHelper helper = account.getDatabaseHelper();
        // Opening the database first creates the file at the current version, so setVersion can
        // mark it as older.
        SQLiteDatabase db = helper.getWritableDatabase();
        // marked as version 50: its first upgrade step moves an app data table that this file lacks
        db.setVersion(50);
        // Closing makes the next getWritableDatabase open the file afresh and run the upgrade from
        // version 50.
        helper.close();

        // A failed upgrade shows up as a null database rather than as a thrown exception.
        assertNull(helper.getWritableDatabase());
    }
}
