/*
 * Drives the sync service from the test thread. The first test has no service to reach and checks
 * only the events a run emits. The others start a note service on this machine with serve, then
 * sign in and sync with signInAndSync. They change the service's state directly, sync again, and
 * read the result back from the account's provider with titles and value. One test checks a single
 * error classification, and another hands a changed note straight to the note writer instead of
 * running a full sync.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evernote.account.ItemMeta;
import com.evernote.account.Note;
import com.evernote.account.SharedNotebook;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.notebook.NotebookManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.landing.LandingWithServiceTest;
import com.evernote.util.AppLocator;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import service.LocalNoteService;

/**
 * The sync service: queued by a sync request, it ends in a sync error when the service can't be
 * reached; against the note service on this machine, it brings the service's changes in chunks and
 * sends up what was made here.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * Note content for tests that never check content; their assertions compare titles, guids and
     * other columns.
     */
    private static final String ENML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note>text</en-note>";

    /**
     * Set only by serve; tearDown stops it when set, so tests that never call serve leave it null.
     */
    private LocalNoteService service;

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
        // setPaused is static, so each test sets it back to false before it requests or runs a
        // sync.
        SyncService.setPaused(false);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.stop();
        }
    }

    @Test
    public void aRequestedSyncStartsThenEndsInASyncErrorAndFreesTheAccount() {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5401);
        // Subscribes before the request so the observer receives every event of the run, starting
        // with the first.
        TestObserver<SyncEvent> events = SyncService.observeEvents(SyncEvent.class).test();

        assertTrue(SyncService.requestSync(account));
        // The request is expected to queue a platform job with this fixed id whose service is the
        // sync service; if nothing was queued, getPendingJob gives null and the next line fails.
        JobInfo queued = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000007);
        assertEquals(SyncService.class.getName(), queued.getService().getClassName());

        // The scheduler doesn't run the job; the same options go into an intent that is handed
        // straight to onHandleWork on a service built by Robolectric, so the sync runs on this
        // thread.
        Intent work = new Intent(app, SyncService.class)
                .putExtra(SyncService.EXTRA_SYNC_OPTIONS, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false));
        Robolectric.setupService(SyncService.class).onHandleWork(work);

        List<SyncEvent> seen = events.values();
        // With no reachable service, the run must start with SyncStarted and end with SyncError
        // followed by AccountSyncCompleted; events in between aren't checked, and the whole list
        // is the failure message.
        assertTrue(seen.toString(), seen.get(0) instanceof SyncEvent.SyncStarted);
        assertTrue(seen.toString(), seen.get(seen.size() - 2) instanceof SyncEvent.SyncError);
        assertTrue(seen.toString(), seen.get(seen.size() - 1) instanceof SyncEvent.AccountSyncCompleted);
        // The account leaves the set of syncing accounts once the run ends, even though the run
        // failed.
        assertFalse(SyncService.SYNCING_ACCOUNTS.contains(account));
    }

    @Test
    public void aSyncBringsANewNoteWithItsPictureAChangedNoteANoteTrashedAtTheServiceAndATag() throws Exception {
        int user = serve("ana");
        // Two notes exist before the first sync: one to be retitled at the service later and one
        // to be trashed there.
        String changed = service.getState().addNote(user, null, "Old title", ENML).getGuid();
        String trashed = service.getState().addNote(user, null, "Trip", ENML).getGuid();
        AbstractAccount account = signInAndSync("ana");
        // titles orders by title, so the lists compare as plain alphabetical strings.
        assertEquals("[Old title, Trip]", titles(account, "is_active=1").toString());
        // For each notebook on the service, its guid must equal the account's default notebook
        // guid exactly when the service marks that notebook as the default.
        for (ItemMeta notebook : service.getSync().notebooks(user)) {
            // new notes are made in the service's default notebook
            assertEquals(notebook.isDefaultNotebook(), notebook.getGuid().equals(account.getSessionInfo().getDefaultNotebookGuid()));
        }

        // Changes made after the first sync: a new note with a three-byte PNG attachment, a
        // retitled note, a trashed note and a new tag, all brought down by one more sync.
        String added = service.getState().addNote(user, null, "Groceries", ENML).getGuid();
        service.getSync().attachToNote(user, added, "image/png", new byte[]{1, 2, 3});
        service.getSync().retitleNote(user, changed, "New title");
        service.getSync().trashNote(user, trashed);
        service.getState().addTag(user, "errands");
        sync(account);

        assertEquals("[Groceries, New title]", titles(account, "is_active=1").toString());
        // A note trashed at the service stays on the device as an inactive row rather than being
        // removed.
        assertEquals("[Trip]", titles(account, "is_active=0").toString());
        assertEquals(added, value(account, NoteProviderUris.Notes.notes, "guid", "title=?", "Groceries"));
        assertEquals(changed, value(account, NoteProviderUris.Notes.notes, "guid", "title=?", "New title"));
        // value returns the first matching row, so this passes only if the first clean tag is
        // errands, the tag made at the service.
        assertEquals("errands", value(account, NoteProviderUris.Tags.tags, "name", "dirty=?", "0"));
        assertEquals("image/png", value(account, NoteProviderUris.Resources.resources, "mime", "note_guid=?", added));
    }

    @Test
    public void aNoteOfANotebookSharedWithTheUserArrivesInItsLinkedNotebook() throws Exception {
        // bo, the user serve makes, owns Recipes and shares it with ana, who is added afterwards
        // and is the one who signs in.
        int owner = serve("bo");
        ItemMeta recipes = service.getState().addNotebook(owner, "Recipes");
        service.getState().addNote(owner, recipes.getGuid(), "Pancakes", ENML);
        int user = service.getState().addUser("ana", "ana@example.com", "secret");
        SharedNotebook linked = service.getSync().shareNotebook(owner, recipes.getGuid(), user);

        AbstractAccount account = signInAndSync("ana");

        // The linked notebook row is keyed by the share's guid and keeps the share name and the
        // owner's notebook guid; the note arrives as a linked note pointing at that row.
        assertEquals("Recipes", value(account, NoteProviderUris.LinkedNotebooks.linkedNotebooks, "share_name", "guid=?", linked.getGuid()));
        assertEquals(recipes.getGuid(), value(account, NoteProviderUris.LinkedNotebooks.linkedNotebooks, "notebook_guid", "guid=?", linked.getGuid()));
        assertEquals(linked.getGuid(), value(account, NoteProviderUris.LinkedNotes.linkedNotes, "linked_notebook_guid", "title=?", "Pancakes"));
    }

    @Test
    public void aNotebookMadeOnTheDeviceReachesTheServiceAndTakesItsGuid() throws Exception {
        int user = serve("ana");
        AbstractAccount account = signInAndSync("ana");
        // createNotebook gives a guid made on the device; blockingGet waits for it.
        String localGuid = new NotebookManager(account).createNotebook("Work", null, false).blockingGet();

        sync(account);

        String serviceGuid = null;
        // Finds the service's guid for the notebook named Work; if several share the name, the
        // last one wins.
        for (ItemMeta notebook : service.getSync().notebooks(user)) {
            if ("Work".equals(notebook.getName())) {
                serviceGuid = notebook.getGuid();
            }
        }
        // The service gives the notebook its own guid, and the device row is rekeyed to it: the
        // row under the new guid is clean, and no row is left under the local guid.
        assertNotEquals(localGuid, serviceGuid);
        assertEquals("0", value(account, NoteProviderUris.Notebooks.notebooks, "dirty", "guid=?", serviceGuid));
        assertEquals(null, value(account, NoteProviderUris.Notebooks.notebooks, "name", "guid=?", localGuid));
    }

    @Test
    public void aSharedNotebookWhoseSessionExpiredIsNotTakenForARevokedShare() {
        // what the service answers a token past its expiry; the notebook and its notes stay on the device
        AppFeedbackInfo expired = new AppFeedbackInfo(EdamErrorCode.AUTH_EXPIRED);
        // An expired-token error whose parameter names the authentication token must not be
        // classed as a revoked share.
        expired.setParameter("authenticationToken");
        assertFalse(SyncService.isLinkedNotebookRevoked(expired));
    }

    @Test
    public void aNoteThatTheServiceMovedAndGrewTakesItsNewSizeToItsNewNotebook() throws Exception {
        int user = serve("ana");
        ItemMeta work = service.getState().addNotebook(user, "Work");
        String guid = service.getState().addNote(user, null, "Trip", ENML).getGuid();
        AbstractAccount account = signInAndSync("ana");
        // The note's notebook on the device after the first sync; its size must drop to zero once
        // the note leaves it.
        String home = value(account, NoteProviderUris.Notes.notes, "notebook_guid", "guid=?", guid);

        // the note as the service sends it after another device moved it to Work and added to it
        Note moved = service.getState().getNote(user, guid);
        // The fetched note is changed before the writer gets it: a new notebook and ten more bytes
        // of content length.
        moved.setNotebookGuid(work.getGuid());
        moved.setContentLength(moved.getContentLength() + 10);
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        SyncConnection connection = session.getSyncConnection();
        try {
            // The session's sync connection is released in the finally block whether or not the
            // write throws.
            NoteSyncWriter.updateNote(RuntimeEnvironment.getApplication(), account, guid, moved, false, false, true, session, connection, 0, false);
        } finally {
            connection.release();
        }

        // The old notebook's size goes to 0 and the new one's equals the note's new length, so the
        // whole size moves with the note.
        assertEquals("0", value(account, NoteProviderUris.Notebooks.notebooks, "size", "guid=?", home));
        assertEquals(String.valueOf(moved.getContentLength()), value(account, NoteProviderUris.Notebooks.notebooks, "size", "guid=?", work.getGuid()));
    }

    /** The note service on this machine, where the app's bootstrap file points, with a user on it. */
    private int serve(String username) throws Exception {
        // Starts the service and points the app at it before any bootstrap fetch happens.
        service = LocalNoteService.start(0);
        LandingWithServiceTest.pointAppAt(service);
        // the service's profiles, as the app fetches them when it has none
        BootstrapProfileManager.getInstance().setBootstrapWrapper(Executors.newSingleThreadExecutor()
                .submit(() -> new BootstrapSession(null, 0).getBootstrapInfo()).get());
        // Returns the new user's id, which tests pass to the service's state calls.
        return service.getState().addUser(username, username + "@example.com", "secret");
    }

    private static AbstractAccount signInAndSync(String username) throws Exception {
        // Signs in through the landing screen's sign-in helper, turns the resulting intent into an
        // account, then runs a first sync.
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn(username));
        sync(account);
        return account;
    }

    /** One run of the sync service for the account, as a queued sync request runs it. */
    private static void sync(AbstractAccount account) {
        Intent work = new Intent(RuntimeEnvironment.getApplication(), SyncService.class)
                .putExtra(SyncService.EXTRA_SYNC_OPTIONS, new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false));
        Robolectric.setupService(SyncService.class).onHandleWork(work);
    }

    private static List<String> titles(AbstractAccount account, String where) {
        List<String> titles = new ArrayList<>();
        // Queries all notes matching the where clause, ordered by title, and collects the titles
        // in that order.
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Notes.allNotes, new String[]{"title"}, where, null, "title")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    private static String value(AbstractAccount account, Uri uri, String column, String where, String arg) {
        try (Cursor c = account.getNotebookProvider().query(uri, new String[]{column}, where, new String[]{arg}, null)) {
            // Returns the first row's column as a string, or null when no row matches; one test
            // relies on null to show that a row is gone.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
