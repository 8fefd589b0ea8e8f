/*
 * Drives the search screen with Robolectric against a signed-in account whose local database the
 * tests fill directly, through rows in search_history, saved_searches, tags_table and notes. Each
 * test opens SearchActivity and finds the suggestion ListView inside its SearchListFragment. It
 * acts on that list through item clicks or the action bar's SearchView, then checks the
 * DrawerNoteListActivity intent that follows by its KEY, NAME and FILTER_BY extras. One test
 * instead starts a LocalNoteService, points the app at it, signs in and syncs, so the suggestions
 * come from synced notes.
 */
package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.landing.LandingWithServiceTest;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Executors;

import service.LocalNoteService;

/**
 * The search screen lists the recent and saved searches; a tap on one opens its results, or, for a
 * search that is a single tag, that tag's note list. A word typed into its field lists the matching
 * notes, synced ones too, and its submit opens the results.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchListFragmentTest {

    /**
     * Runs before every test, so each signs in on a fresh locator component rather than the
     * previous test's account.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void tappingARecentSearchOpensItsResults() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4111);
        ContentValues row = new ContentValues();
        row.put("query", "trip");
        row.put("is_business", 0);
        row.put("updated", System.currentTimeMillis());
        // insertOrThrow makes a row that breaks the table's constraints fail the test at once,
        // instead of returning -1 unnoticed.
        account.getDatabase().getWritableDatabase().insertOrThrow("search_history", null, row);

        SearchActivity activity = openSearchScreen();
        ListView view = suggestionList(activity);
        // The single history row is the only entry, so position 0 below is that search.
        assertEquals(1, view.getAdapter().getCount());

        view.performItemClick(view, 0, 0);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerNoteListActivity.class.getName(), results.getComponent().getClassName());
        // The key is compared after trim, so the test accepts whitespace around the stored query.
        assertEquals("trip", results.getStringExtra("KEY").trim());
        // A text search carries filter 3, the same value the typed-and-submitted test expects,
        // whereas the single-tag saved search below carries 1.
        assertEquals(3, results.getIntExtra("FILTER_BY", -1));
    }

    @Test
    public void tappingASavedSearchForOneTagOpensThatTagsNotes() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4112);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        ContentValues tag = new ContentValues();
        tag.put("guid", "tag-work");
        tag.put("name", "work");
        tag.put("usn", 1);
        tag.put("dirty", 0);
        // The tag row must exist so the saved search's tag name can be turned into the tag's guid.
        db.insertOrThrow("tags_table", null, tag);
        ContentValues saved = new ContentValues();
        saved.put("guid", "ss-1");
        saved.put("name", "Work notes");
        // The name is quoted inside the query and matches the tag row's name, not its guid.
        saved.put("query", "tag:\"work\"");
        db.insertOrThrow("saved_searches", null, saved);

        SearchActivity activity = openSearchScreen();
        ListView view = suggestionList(activity);
        assertEquals(1, view.getAdapter().getCount());

        view.performItemClick(view, 0, 0);

        // The tag is looked up off the UI thread, and the note list opened on it.
        Intent notes = null;
        // Polls for up to 30 seconds of wall time, sleeping 20 ms and draining the main looper
        // each round, because the result reaches the main thread only after the background lookup;
        // the loop stops as soon as an intent appears.
        for (long end = System.currentTimeMillis() + 30000; notes == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            notes = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(DrawerNoteListActivity.class.getName(), notes.getComponent().getClassName());
        // For a tag list, KEY holds the tag's guid and NAME its name, unlike a text search, where
        // KEY holds the query.
        assertEquals("tag-work", notes.getStringExtra("KEY"));
        assertEquals("work", notes.getStringExtra("NAME"));
        assertEquals(1, notes.getIntExtra("FILTER_BY", -1));
    }

    @Test
    public void aTypedWordListsOnlyTheMatchingNoteAndItsSubmitOpensTheResults() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4113);
        // Both notes go into one fresh notebook, so they differ only in title and content.
        String notebook = account.getNotebookUtil().createUniqueNotebook("Home", false).guid;
        CeNoteFragmentTest.storeNote(account, "note-s1", notebook, "Packing list", "<en-note><div>Socks</div></en-note>");
        CeNoteFragmentTest.storeNote(account, "note-s2", notebook, "Recipes", "<en-note><div>Soup</div></en-note>");
        // The notes are marked before the screen opens, so the suggestion query sees them.
        savedByThisApp(account);
        SearchActivity activity = openSearchScreen();
        SearchView field = (SearchView) activity.getSupportActionBar().getCustomView();

        // Passing false only sets the text, so just the suggestion list updates and nothing
        // starts.
        field.setQuery("Packing", false);
        ListView view = suggestionList(activity);
        // Only the first note contains the word, so one row remains; column 1 of the suggestion
        // cursor holds the note title.
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("Packing list", ((Cursor) view.getAdapter().getItem(0)).getString(1));

        // Passing true submits, which starts the results screen with the typed word as KEY.
        field.setQuery("Packing", true);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerNoteListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("Packing", results.getStringExtra("KEY"));
        assertEquals(3, results.getIntExtra("FILTER_BY", -1));
    }

    @Test
    public void anEmptyQueryShowsNoResults() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4114);
        CeNoteFragmentTest.storeNote(account, "note-s3",
                account.getNotebookUtil().createUniqueNotebook("Home", false).guid, "Packing list", "<en-note/>");
        savedByThisApp(account);
        SearchActivity activity = openSearchScreen();
        SearchView field = (SearchView) activity.getSupportActionBar().getCustomView();

        // A single space is submitted, yet the list stays empty and no screen starts, so a
        // whitespace-only query counts as empty.
        field.setQuery(" ", true);
        assertEquals(0, suggestionList(activity).getAdapter().getCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aQueryPassedInTheIntentIsRestoredAndItsSubmitKeepsItsTerms() {
        AccountInfoPreferenceFragmentTest.signIn(4115);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchManager.QUERY, "tag:\"work\" trip");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        SearchView field = (SearchView) activity.getSupportActionBar().getCustomView();
        // The field shows only the free text; the tag term from the intent is held aside, not
        // displayed.
        assertEquals("trip", field.getQuery().toString());

        field.setQuery(field.getQuery(), true);
        // Submitting the shown text sends back the full query, tag term first and unchanged.
        assertEquals("tag:\"work\" trip", shadowOf(activity).getNextStartedActivity().getStringExtra("KEY"));
    }

    @Test
    public void aSyncedNoteIsSuggestedForATypedPrefixAndItsSearchListsIt() throws Exception {
        LocalNoteService service = LocalNoteService.start(0);
        try {
            LandingWithServiceTest.pointAppAt(service);
            ServiceQueues.forgetEarlierPrograms();
            // The bootstrap info is fetched on a single-thread executor and awaited with get(), so
            // the network call stays off the main thread while the test blocks until it has the
            // result.
            BootstrapProfileManager.getInstance().setBootstrapWrapper(Executors.newSingleThreadExecutor()
                    .submit(() -> new BootstrapSession(null, 0).getBootstrapInfo()).get());
            // The user and both notes exist only on the service until the account's sync below
            // brings them into the local database.
            int user = service.getState().addUser("ana", "ana@example.com", "secret");
            service.getState().addNote(user, null, "Groceries", "<en-note><div>Milk</div></en-note>");
            service.getState().addNote(user, null, "Trip plan", "<en-note><div>Train</div></en-note>");
            AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));
            ServiceQueues.runSyncService(account);
            SearchActivity activity = openSearchScreen();
            SearchView field = (SearchView) activity.getSupportActionBar().getCustomView();

            // typed as a user types, the list shown after each letter
            for (String typed : new String[] {"Gro", "Groc"}) {
                field.setQuery(typed, false);
                // 100 ms of looper time after each letter lets delayed suggestion updates run, as
                // they would between keystrokes.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            ListView view = suggestionList(activity);
            // Of the two synced notes only one title starts with the typed prefix, so exactly one
            // row is listed.
            assertEquals(1, view.getAdapter().getCount());
            assertEquals("Groceries", ((Cursor) view.getAdapter().getItem(0)).getString(1));

            // the keyboard's search key; the service finds the prefix (groc*) that the search sends
            ((TextView) field.findViewById(androidx.appcompat.R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Intent results = shadowOf(activity).getNextStartedActivity();
            // The second read must be null, which proves the search key started exactly one
            // activity.
            assertNull(shadowOf(activity).getNextStartedActivity());

            // The results screen is built from the very intent the search started, so its query is
            // the one that was sent.
            DrawerNoteListActivity list = Robolectric.buildActivity(DrawerNoteListActivity.class, results).setup().get();
            NoteListFragment notes = (NoteListFragment) list.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof NoteListFragment).findFirst().get();
            // The note list loads asynchronously, so this polls for up to 30 seconds until the
            // fragment's adapter is set, advancing looper time each round.
            for (long end = System.currentTimeMillis() + 30000; notes.noteAdapter == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(1, notes.noteAdapter.getCount());
            assertEquals("Groceries", notes.noteAdapter.getTitle(0));
        } finally {
            // Stopping in finally shuts the service down even when an assertion above fails.
            service.stop();
        }
    }

    /** Marks the stored notes as the editor saves them (DraftNewNote's source app), which search lists. */
    private static void savedByThisApp(AbstractAccount account) throws Exception {
        account.getDatabase().getWritableDatabase().execSQL("UPDATE notes SET source_app='obnevio.voicenote.android'");
    }

    /** Opens the screen as EvernoteFragment.openSearchWithContext does. */
    private static SearchActivity openSearchScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", -1);
        intent.putExtra("SEARCH_CONTEXT_QUERY", (String) null);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /**
     * Returns the list of the first SearchListFragment attached to the activity, or null if none
     * is, after which the calling test fails on the null.
     */
    private static ListView suggestionList(SearchActivity activity) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchListFragment) {
                return ((SearchListFragment) fragment).listView;
            }
        }
        return null;
    }
}
