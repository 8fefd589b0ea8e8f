/*
 * Each test signs an account in, builds a DrawerNoteListActivity from a notebook intent made by
 * the account's notebook util, and finds the NoteListFragment among the activity's fragments. The
 * list loads its cursor off the main thread, so the tests wait in bounded loops: sleep 20 ms,
 * advance the main looper by 100 ms, and stop at the expected row count or after 1500 rounds.
 * Notes go in through the content provider or CeNoteFragmentTest.storeNote, and changes arrive as
 * broadcasts sent with BroadcastUtils, whose effects show after the looper runs. The row count
 * includes group headers, so n notes in one group make n + 1 rows.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;
import com.evernote.widget.WidgetUpdateReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.BroadcastUtils;

import java.time.Duration;

/** The note list opened for a notebook shows that notebook's notes, a tap on a row opens its note, a rename of the notebook retitles it, the end of a sync shows what it brought. */
@RunWith(RobolectricTestRunner.class)
public class NoteListFragmentTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    /**
     * Only the fields that a linked notebook intent sets are checked, so this test does not wait
     * for the list to load.
     */
    @Test
    public void linkedNotebookIntentListsThatNotebooksNotes() {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4101);
        account.getSessionInfo().setUsername("user4101", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1005:token");
        manager.registerAccount(account, manager.buildAccountAuth(account));

        Intent intent = account.getNotebookUtil().getLinkedNotebookIntent("lnb-1", "Shared trips", 0);
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();

        NoteListFragment list = null;
        // If several NoteListFragments were present, the last one would be kept; if there were
        // none, the next line would throw NullPointerException instead of failing an assert.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NoteListFragment) {
                list = (NoteListFragment) fragment;
            }
        }
        assertTrue(list.isLinked);
        // The expected URI is the linked notebooks URI, then the guid as a path segment, then
        // notes, for example .../lnb-1/notes.
        assertEquals(NoteProviderUris.LinkedNotebooks.linkedNotebooks.buildUpon().appendPath("lnb-1")
                .appendEncodedPath("notes").build().toString(), list.noteFilter.getUri());
        assertEquals("lnb-1", list.noteFilter.getLinkedGuid());
    }

    @Test
    public void aTapOnANoteRowBelowItsGroupHeaderOpensThatNote() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4109);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        for (String guid : new String[] {"note-newer", "note-older"}) {
            ContentValues values = new ContentValues();
            values.put("guid", guid);
            values.put("notebook_guid", notebook);
            values.put("title", guid);
            values.put("content_length", 0);
            values.put("content_hash", new byte[16]);
            values.put("created", 1000L);
            // Only updated differs, 3000 for note-newer and 2000 for note-older, so newest-first
            // order puts note-older at position 2.
            values.put("updated", guid.equals("note-newer") ? 3000L : 2000L);
            values.put("is_active", 1);
            values.put("usn", 0);
            values.put("cached", 1);
            values.put("dirty", 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        }
        Intent intent = account.getNotebookUtil().getPersonalNotebookIntent(notebook, "Trips");
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteListFragment).findFirst().get();
        // the list loads off the main thread: a group header, then the notes, newest first
        for (int i = 0; i < 1500 && (list.listView.getAdapter() == null || list.listView.getCount() < 3); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The wait loop also stops after 1500 rounds with fewer rows, and this assert then fails.
        assertEquals(3, list.listView.getCount());

        // Position 0 is the group header, so a tap there starts no activity; position 1 is
        // note-newer and position 2 is note-older.
        list.listView.performItemClick(null, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        list.listView.performItemClick(null, 2, 2);
        // The started note intent carries the note's guid under NOTE_GUID.
        assertEquals("note-older", shadowOf(activity).getNextStartedActivity().getStringExtra("NOTE_GUID"));
    }

    @Test
    public void twoSelectedNotesGoToTheTrashThroughDialog2103() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4112);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        for (String guid : new String[] {"note-a", "note-b", "note-c"}) {
            // Three notes in one notebook give a header plus three rows, which the child count
            // below waits for.
            com.evernote.ui.note.CeNoteFragmentTest.storeNote(account, guid, notebook, guid, "<en-note/>");
        }
        Intent intent = account.getNotebookUtil().getPersonalNotebookIntent(notebook, "Trips");
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteListFragment).findFirst().get();
        // getChildCount counts laid-out row views, not adapter items, and the clicks below need
        // the header and the three note views to exist.
        for (int i = 0; i < 1500 && list.listView.getChildCount() < 4; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // a long press on the first note's title selects it, a tap on the next row adds that one
        ((android.view.ViewGroup) list.listView.getChildAt(1)).getChildAt(0).performLongClick();
        // Passing the child view as well as the position adds that row's note to the selection
        // that the long press started.
        list.listView.performItemClick(list.listView.getChildAt(2), 2, 2);
        assertEquals(2, list.selectedNotes.size());
        assertTrue(activity.isActionModeStarted());

        // the action mode's Delete asks; cancelled once, nothing goes; confirmed, the two go
        activity.mMode.getMenu().performIdentifierAction(com.obnevio.voicenote.R.id.delete, 0);
        ((androidx.appcompat.app.AlertDialog) activity.getDialogById(2103)).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling leaves the selection unchanged and the notes in place.
        assertEquals(2, list.selectedNotes.size());
        // Delete is chosen again, and the dialog it opens is confirmed this time.
        activity.mMode.getMenu().performIdentifierAction(com.obnevio.voicenote.R.id.delete, 0);
        ((androidx.appcompat.app.AlertDialog) activity.getDialogById(2103)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the two deleted notes drop out of the reloaded list, leaving the header and
        // the third note.
        for (int i = 0; i < 1500 && list.listView.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, list.listView.getCount()); // a group header and the note left
        assertTrue(!activity.isActionModeStarted());
        // The deleted rows stay in the notes table; the query finds them with is_active cleared
        // and dirty set.
        try (android.database.Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM notes WHERE is_active=0 AND dirty=1 ORDER BY guid", null)) {
            assertEquals(2, c.getCount()); // in the trash, to be sent up by the next sync
        }
    }

    @Test
    public void aRenameOfTheListsNotebookRetitlesTheOpenList() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4110);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        Intent intent = account.getNotebookUtil().getPersonalNotebookIntent(notebook, "Trips");
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteListFragment).findFirst().get();
        // The widget receiver passes the rename on to the widget provider by component; Robolectric hands such an
        // explicit intent to every receiver whose filter has its action too, the widget receiver itself included,
        // which then sends it again without end (a device gives it to the provider alone). So it is left out here.
        String renamed = "com.obnevio.voicenote.action.NOTEBOOK_RENAMED";
        Application app = RuntimeEnvironment.getApplication();
        // Unregisters only the WidgetUpdateReceiver among the receivers for the rename action, so
        // the list's own receiver still gets the broadcast.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(renamed))) {
            if (receiver instanceof WidgetUpdateReceiver) {
                app.unregisterReceiver(receiver);
            }
        }

        // as the notebook screen's name dialog (NotebookSubmitHelper) sends it
        BroadcastUtils.sendOrderedEvernoteBroadcast(activity, new Intent(renamed)
                .putExtra("notebook_guid", notebook).putExtra("notebook_new_name", "Journeys"));
        // The ordered broadcast is delivered on the main looper, so the title is read only after
        // idle().
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Journeys", list.getTitle());
    }

    @Test
    public void theEndOfASyncShowsTheNotesItBroughtInTheOpenList() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4111);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        Intent intent = account.getNotebookUtil().getPersonalNotebookIntent(notebook, "Trips");
        DrawerNoteListActivity activity = Robolectric.buildActivity(DrawerNoteListActivity.class, intent).setup().get();
        NoteListFragment list = (NoteListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NoteListFragment).findFirst().get();
        // Waits only for the adapter, meaning the first load, so the count of 0 below is for the
        // still-empty notebook.
        for (int i = 0; i < 1500 && list.listView.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // An empty notebook shows no header row either.
        assertEquals(0, list.listView.getCount());

        // a sync writes a note of the notebook, then tells that it is done
        ContentValues values = new ContentValues();
        values.put("guid", "note-synced");
        values.put("notebook_guid", notebook);
        values.put("title", "Packing list");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        // usn 5 and dirty 0 differ from the values used for locally written notes in this file.
        values.put("usn", 5);
        values.put("cached", 1);
        values.put("dirty", 0);
        // The row is inserted before SYNC_DONE is sent, so the reload that the broadcast starts
        // finds it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        BroadcastUtils.sendEvernoteBroadcast(activity, new Intent("com.obnevio.voicenote.action.SYNC_DONE"));
        for (int i = 0; i < 1500 && list.listView.getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // a group header and the note, still of the notebook
        assertEquals(2, list.listView.getCount());
        // After the reload the filter still holds the same notebook guid.
        assertEquals(notebook, list.noteFilter.getGuid());
    }
}
