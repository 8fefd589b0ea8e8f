/*
 * Opens SharedWithMeActivity for a signed-in account whose database holds one message from Ann
 * with a note attachment and a notebook attachment. The tests then check the list, the filter,
 * search and the title sort. The list fills asynchronously, so every test reads it through
 * titlesOnceShown. That helper idles the main looper and reads each adapter row's title until the
 * wanted title is there and the unwanted one is gone. AppLocator.resetComponent runs before each
 * test so that a component built for an earlier test's Application is not reused.
 */
package com.evernote.messaging.notesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.message.AttachmentType;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The shared-with-me screen, opened as the notebook screen opens it, lists what others shared in messages. */
@RunWith(RobolectricTestRunner.class)
public class SharedWithMeScreenTest {

    /** Each test is a new process on a device: the graph of the last test's Application is not this one's. */
    @Before
    public void newProcess() {
        AppLocator.resetComponent();
    }

    @Test
    public void listsTheNotesOthersShared() throws Exception {
        SharedWithMeActivity activity = openWithSharedAttachments();
        ListView list = activity.findViewById(R.id.shared_with_me_list);

        List<String> titles = titlesOnceShown(list, "Trip plan", null);
        assertTrue(titles.toString(), titles.contains("Trip plan"));
        // Checked only after the poll has seen the note, so it reflects the loaded list rather
        // than the screen's first frame.
        assertTrue(activity.findViewById(R.id.shared_with_me_empty).getVisibility() != View.VISIBLE);
    }

    @Test
    public void notebooksFilterLeavesOnlyTheSharedNotebooks() throws Exception {
        SharedWithMeActivity activity = openWithSharedAttachments();
        ListView list = activity.findViewById(R.id.shared_with_me_list);
        titlesOnceShown(list, "Trip plan", null);

        // The filter button fills the filter container, whose first child is the filter ListView.
        // Row 1 is clicked by its view, its position and the id the adapter gives it.
        activity.findViewById(R.id.shared_with_me_filter).performClick();
        ViewGroup filterContainer = activity.findViewById(R.id.shared_with_me_filter_container);
        ListView filters = (ListView) filterContainer.getChildAt(0);
        // the rows are notes, notebooks, then each sender
        filters.performItemClick(filters.getChildAt(1), 1, filters.getItemIdAtPosition(1));

        // The filtered list arrives later, so the poll waits for Recipes to show and Trip plan to
        // drop out. The chosen row has also hidden the filter container.
        List<String> titles = titlesOnceShown(list, "Recipes", "Trip plan");
        assertTrue(titles.toString(), titles.contains("Recipes") && !titles.contains("Trip plan"));
        assertEquals(View.GONE, filterContainer.getVisibility());
    }

    @Test
    public void theSearchBarOpensSearchModeWhoseTypedTextNarrowsTheList() throws Exception {
        SharedWithMeActivity activity = openWithSharedAttachments();
        ListView list = activity.findViewById(R.id.shared_with_me_list);
        titlesOnceShown(list, "Trip plan", null);

        View searchBar = activity.findViewById(R.id.shared_with_me_search_bar);
        searchBar.performClick();
        // the opening animation (350 ms) and the field's delayed focus (500 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The search field only exists once search mode has opened. Its hint must be the screen's
        // shared_with_me_search_hint string, and it must be both shown and focused.
        EditText query = activity.findViewById(R.id.edit_text);
        assertEquals(activity.getString(R.string.shared_with_me_search_hint), query.getHint().toString());
        assertTrue(query.isShown() && query.hasFocus());
        assertEquals(View.GONE, ((View) searchBar.getParent()).getVisibility());

        // The typed text matches Recipes but not Trip plan, and the narrowed list again appears
        // only after a reload, hence the poll.
        query.setText("Recip");
        List<String> titles = titlesOnceShown(list, "Recipes", "Trip plan");
        assertTrue(titles.toString(), titles.contains("Recipes") && !titles.contains("Trip plan"));
    }

    @Test
    public void sortedByTitleTheNotesGroupComesFirst() throws Exception {
        // The preference holds the order type's ordinal and is set before the screen opens, so the
        // screen starts sorted by TITLE.
        AppPrefs.messageNotesOverviewSortByNew.set(MessageAttachmentGroup.OrderType.TITLE.ordinal());
        SharedWithMeActivity activity = openWithSharedAttachments();
        ListView list = activity.findViewById(R.id.shared_with_me_list);

        List<String> titles = titlesOnceShown(list, "Trip plan", null);
        // Sorted by title, row 0 is a group header whose title is the notes string upper-cased in
        // the default locale, ahead of any shared item.
        assertEquals(titles.toString(), activity.getString(R.string.notes).toUpperCase(Locale.getDefault()), titles.get(0));
    }

    /** A signed-in user to whom Ann shared a note and a notebook in a message, on the shared-with-me screen. */
    private static SharedWithMeActivity openWithSharedAttachments() throws Exception {
        // Account 7 is created, given an auth token and registered with its auth, so the screen
        // runs for a signed-in user.
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));

        // Rows go straight into the account's database. Identity 2 names user 8 Ann, and message 1
        // in thread 40 is sent by user 8. Both attachments belong to message 1, thread 40 and user
        // 8; one has the NOTE type value and the other the NOTEBOOK type value.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO identities (identity_id, user_id, name) VALUES (2, 8, 'Ann')");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES"
                + " (1, 40, 8, 1000, '<msg>look</msg>')");
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, guid, type, title, user_id)"
                + " VALUES (1, 40, 'g-1', ?, 'Trip plan', 8)", new Object[]{AttachmentType.NOTE.getValue()});
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, guid, type, title, user_id)"
                + " VALUES (1, 40, 'nb-1', ?, 'Recipes', 8)", new Object[]{AttachmentType.NOTEBOOK.getValue()});

        // setup drives the activity through create, start and resume, so the list's load is
        // already under way when the activity is returned.
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), SharedWithMeActivity.class);
        return Robolectric.buildActivity(SharedWithMeActivity.class, intent).setup().get();
    }

    /** The list's titles once it shows the wanted one (and no longer the unwanted one), or after thirty seconds. */
    private static List<String> titlesOnceShown(ListView list, String wanted, String unwanted) throws Exception {
        List<String> titles = new ArrayList<>();
        // At most 1500 rounds of a 20 ms sleep plus a main-looper idle, about thirty seconds. The
        // loop stops as soon as the wanted title is present and the unwanted one absent.
        for (int i = 0; i < 1500 && (!titles.contains(wanted) || titles.contains(unwanted)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            titles.clear();
            ListAdapter adapter = list.getAdapter();
            for (int p = 0; p < adapter.getCount(); p++) {
                // Each row is built afresh by the adapter with no convert view. A row without a
                // title view adds null, so list indexes stay equal to adapter positions.
                TextView title = adapter.getView(p, null, list).findViewById(R.id.title);
                titles.add(title == null ? null : title.getText().toString());
            }
        }
        // On timeout the last read is returned, and the callers pass it as the assertion message
        // so a failure shows what the list held.
        return titles;
    }
}
