/*
 * Covers two parts of search upkeep for a signed-in account. The first test inserts a note and
 * asks for search indexing so that a job is queued. It then hands the account service the matching
 * work by hand, waits for the indexer thread to stop and reads the note's index row. The second
 * test stores a saved search with a usn below the account's usn and above the business usn, and
 * checks that removing outdated personal searches deletes it.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search.SearchIndex;
import com.evernote.search.SearchIndexer;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline search index, built by the keyword thread that EvernoteService starts on START_SEARCH_INDEXING. */
@RunWith(RobolectricTestRunner.class)
public class SearchIndexingTest {

    /**
     * The application of this test's program, shared by the setup and both tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // Both storage permissions are granted before each test, ahead of the indexing run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aNewNoteGetsItsTitleKeywordsIndexed() throws Exception {
        ServiceQueues.forgetEarlierPrograms(); // else the work goes to an earlier test's job scheduler
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4301);
        ContentValues note = new ContentValues();
        note.put("guid", "note-s1");
        // The note is placed in a real notebook of the account, made through its notebook helper.
        note.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Trips", false).guid);
        note.put("title", "Packing List");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 0);
        // The note has no cached content; the row expected below has content_id "meta" with the
        // lowercased title "packing list" among its keywords.
        note.put("cached", 0);
        note.put("dirty", 1);
        app.getContentResolver().insert(NoteProviderUris.Notes.notes, note);

        SearchIndex.startSearchIndexing(account);
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        // A pending job shows the request was queued; the test scheduler does not run its work, so
        // the next lines build that work themselves.
        assertFalse(scheduler.getAllPendingJobs().isEmpty());
        // the work the system hands the service for that job
        Intent work = new Intent("com.obnevio.voicenote.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true);
        AppLocator.accountManager().putAccountExtra(work, account);
        // create() runs the service's onCreate before onHandleWork, which runs on this thread and
        // starts the indexer on a thread of its own.
        Robolectric.buildService(EvernoteService.class).create().get().onHandleWork(work);
        // Idling the main looper runs anything the service posted there before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 600 × 50 ms, about 30 seconds, for the indexer to stop.
        for (int i = 0; i < 600 && SearchIndexer.INSTANCE.isRunning(); i++) {
            Thread.sleep(50);
        }

        try (Cursor rows = account.getNotebookProvider().query(NoteProviderUris.SearchIndex.searchIndex,
                new String[] {"content_id", "keywords", "dirty"}, "note_guid=?", new String[] {"note-s1"}, null)) {
            assertTrue(rows.moveToFirst());
            assertEquals("meta", rows.getString(0));
            assertTrue(rows.getString(1), rows.getString(1).contains("packing list"));
            // The row's dirty flag must read 0 once the indexer has finished.
            assertEquals(0, rows.getInt(2));
        }
    }

    @Test
    public void removingOutdatedPersonalSearchesComparesTheAccountUsn() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4302);
        // The account usn is 50 and the business usn 5, and the search's usn of 40 lies between
        // them, so its removal shows the personal scope compares against the account usn.
        UsnStore.setUsn(account, 50);
        UsnStore.setBusinessUsn(account, 5);
        ContentValues search = new ContentValues();
        search.put("grammar", "trips");
        search.put("type", 1);
        search.put("usn", 40);
        // The search is inserted through the sync-state provider and read back below through the
        // notebook provider.
        account.getSyncStateProvider().insert(NoteProviderUris.SearchDefinitions.searchDefinitions, search);

        SearchIndex.removeOutdatedSearches(account, SearchIndex.NotebookScope.PERSONALNB, null);

        try (Cursor rows = account.getNotebookProvider().query(NoteProviderUris.SearchDefinitions.searchDefinitions,
                new String[] {"_id"}, "grammar=?", new String[] {"trips"}, null)) {
            // No row is left, because the search's usn of 40 is below the account usn of 50.
            assertEquals(0, rows.getCount());
        }
    }
}
