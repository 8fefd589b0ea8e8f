/*
 * Robolectric tests of the notebook screen: NotebookStackActivity hosts a NotebookFragment, whose
 * child NotebookListPageFragment shows a ListView. openOfflinePicker and openNotebookList open the
 * screen the way the app's entry points do, and differ only in the request-time extra the picker
 * gets. Tests store notebooks through NotebookUtil, the content provider or raw table inserts,
 * then tap rows, fire menu items or end the action mode with dismissActionMode. Results are
 * reached off the UI thread, so tests poll the provider, the database, started intents or an RxBus
 * listener, idling the main looper between tries. One test shadows QueuedWork to run queued
 * service work on demand.
 */
package com.evernote.ui.notebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evernote.account.ServiceLevel;
import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.client.AbstractAccount;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.notebook.activity.NotebookActivity;
import com.obnevio.notebookstack.NotebookStackActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The notebook screen: its page lists the stored notebooks, a tapped one opens its notes, the offline picker takes a tapped one, its dialogs save notebooks, its reminders mode subscribes (a business user's select-all offers email reminders). */
@RunWith(RobolectricTestRunner.class)
public class NotebookListPageFragmentTest {

    @Before
    public void freshComponent() {
        // Runs before every test, so each one signs in on a freshly reset AppLocator component.
        AppLocator.resetComponent();
    }

    @Test
    public void thePageListsTheStoredNotebooksAndTheOfflinePickerTakesATappedOne() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4316);
        account.getSessionInfo().setServiceLevel(ServiceLevel.PLUS, true);
        // Only one notebook is stored, so a count of 1 below shows the page lists just the stored
        // notebooks.
        account.getNotebookUtil().createUniqueNotebook("Trips", false);
        NotebookFragment notebooks = openOfflinePicker(account);

        ListView list = shownList(notebooks);
        assertEquals(1, list.getAdapter().getCount());
        NotebookQuery.NotebookViewState trips = (NotebookQuery.NotebookViewState) list.getAdapter().getItem(0);
        assertEquals("Trips", trips.name);

        // one row tapped in the picker, then its Done (the action mode's end calls finishMultiSelect)
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0L);
        // The tap is held as a pending selection for the notebook's guid; nothing is written yet.
        assertEquals(Boolean.TRUE, notebooks.getPendingSelection(trips.guid, false));
        // Only this call writes the pending choice, and it is written off the UI thread, hence the
        // polling below.
        notebooks.finishMultiSelect();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        boolean offline = false;
        // Polls the provider up to 1500 times at 20 ms, about 30 seconds, until the notebook's
        // offline column reads 1.
        for (int i = 0; i < 1500 && !offline; i++) {
            Thread.sleep(20L);
            try (Cursor c = resolver.query(NoteProviderUris.Notebooks.notebooks, new String[]{"offline"}, "guid=?", new String[]{trips.guid}, null)) {
                offline = c.moveToFirst() && c.getInt(0) == 1;
            }
        }
        assertTrue(offline);
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void theNewNotebookDialogCreatesTheNotebookAndTheStackPickerMovesIt() throws Exception {
        ServiceQueues.forgetEarlierPrograms();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4317);
        NotebookFragment notebooks = openOfflinePicker(account);

        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.new_notebook));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText("Maps");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Under the QueuedWork shadow the create does not run by itself; the most recently queued
        // service job is run here, so the row exists before the query.
        QueuedWork.runLastOnEvernoteService();

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        NotebookQuery.NotebookViewState maps = new NotebookQuery.NotebookViewState();
        try (Cursor c = resolver.query(NoteProviderUris.Notebooks.notebooks, new String[]{"guid", "dirty"}, "name=?", new String[]{"Maps"}, null)) {
            assertTrue(c.moveToFirst());
            maps.guid = c.getString(0);
            // dirty is 1, so the new notebook is marked as a local change.
            assertEquals(1, c.getInt(1));
        }
        // createStack is given the guid and name read back from the provider.
        maps.name = "Maps";

        // as the stack picker (NotebookStackClickListener) moves the selected notebook
        notebooks.createStack(maps, "Travel");
        // Runs the move that createStack queued, before the stack column is read.
        QueuedWork.runLastOnEvernoteService();
        try (Cursor c = resolver.query(NoteProviderUris.Notebooks.notebooks, new String[]{"name", "stack"}, "guid=?", new String[]{maps.guid}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Maps", c.getString(0));
            // The name is unchanged and the stack column now reads "Travel".
            assertEquals("Travel", c.getString(1));
        }
    }

    @Test
    public void theRemindersModeSubscribesATappedSharedNotebook() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7134);
        account.getSessionInfo().setServiceLevel(ServiceLevel.PLUS, true);
        // a notebook shared with the user, as a sync stores it
        ContentValues shared = new ContentValues();
        shared.put("guid", "ln-1");
        shared.put("notebook_guid", "nb-s1");
        // share_name is what the reminders list shows as the row's name.
        shared.put("share_name", "Team plans");
        shared.put("usn", 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(NoteProviderUris.LinkedNotebooks.linkedNotebooks, shared);
        NotebookFragment notebooks = openOfflinePicker(account);
        EvernoteFragmentActivity screen = (EvernoteFragmentActivity) notebooks.getActivity();
        screen.dismissActionMode(); // the picker's Done: back to the list and its menu

        // Reminders mode switches the page to list shared notebooks by their share names.
        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.nb_reminder_notifications));
        ListView list = shownList(notebooks);
        assertEquals("Team plans", ((NotebookQuery.NotebookViewState) list.getAdapter().getItem(0)).name);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0L);
        // Ending the action mode is what writes the tapped notebook's subscription.
        screen.dismissActionMode();
        int mode = -1;
        // Polls about 30 seconds until subscription_settings holds NOTIFICATION's int value; -1
        // stands for a missing row.
        for (int i = 0; i < 1500 && mode != NotificationMode.NOTIFICATION.getValue(); i++) {
            Thread.sleep(20L);
            try (Cursor c = resolver.query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, new String[]{"subscription_settings"},
                    "guid=?", new String[]{"ln-1"}, null)) {
                mode = c.moveToFirst() ? c.getInt(0) : -1;
            }
        }
        assertEquals(NotificationMode.NOTIFICATION.getValue(), mode);
    }

    @Test
    public void selectingAllOfABusinessUsersNotebooksForRemindersOffersEmailRemindersAndYesSetsThem() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7138);
        // The business id equals the business_id stored on the notebook below, which ties that
        // notebook to the user's business.
        account.getSessionInfo().setBusinessId(78);
        ContentValues team = new ContentValues(); // a notebook of the user's business, as a sync stores it
        team.put("guid", "ln-b1");
        team.put("notebook_guid", "nb-b1");
        team.put("share_name", "Team");
        team.put("usn", 1);
        team.put("business_id", 78);
        // Written straight into the remote_notebooks table, bypassing the provider.
        account.getDatabase().getWritableDatabase().insertOrThrow("remote_notebooks", null, team);
        NotebookFragment notebooks = openOfflinePicker(account);
        EvernoteFragmentActivity screen = (EvernoteFragmentActivity) notebooks.getActivity();
        screen.dismissActionMode();
        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.nb_reminder_notifications));
        shownList(notebooks);

        // Select all in reminders mode is what raises the email-reminders question for this
        // business user.
        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.select_all));
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog ask = null; // the question, shown over the "please wait" of the page refresh
        // The last shown appcompat AlertDialog is kept, so the plain progress dialog shown at the
        // same time is not taken.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof androidx.appcompat.app.AlertDialog) {
                ask = (androidx.appcompat.app.AlertDialog) shown;
            }
        }
        assertEquals(notebooks.getString(R.string.business_reminders_desc),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the fragment's pending mode for the notebook until it is set, idling the looper so
        // the Yes handler's work can run.
        for (int i = 0; i < 1500 && notebooks.getSubscriptionMode("ln-b1") == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Before Done, the choice exists only as the fragment's pending mode.
        assertEquals(NotificationMode.EMAIL_AND_NOTIFICATION, notebooks.getSubscriptionMode("ln-b1"));
        screen.dismissActionMode(); // Done
        int mode = -1;
        // After Done, the table row is polled until it holds EMAIL_AND_NOTIFICATION's int value.
        for (int i = 0; i < 1500 && mode != NotificationMode.EMAIL_AND_NOTIFICATION.getValue(); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                    "SELECT subscription_settings FROM remote_notebooks WHERE guid=?", new String[]{"ln-b1"})) {
                mode = c.moveToFirst() ? c.getInt(0) : -1;
            }
        }
        assertEquals(NotificationMode.EMAIL_AND_NOTIFICATION.getValue(), mode);
    }

    @Test
    public void aTappedNotebookListsOnlyItsNotes() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4319);
        // Two notebooks with one note each, so a list of exactly two rows shows the note in Bills
        // was left out.
        String trips = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        CeNoteFragmentTest.storeNote(account, "note-t1", trips, "Tickets", "<en-note/>");
        CeNoteFragmentTest.storeNote(account, "note-b1", account.getNotebookUtil().createUniqueNotebook("Bills", false).guid,
                "Rent", "<en-note/>");
        NotebookStackActivity stack = openNotebookList(account);
        tapRow(shownList((NotebookFragment) stack.getMainFragment()), "Trips");

        Intent notes = null; // the notebook's note list is looked up off the UI thread
        // Polls the stack activity's started intents, because the note list intent is only sent
        // after a background lookup.
        for (int i = 0; i < 1500 && notes == null; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
            notes = shadowOf(stack).getNextStartedActivity();
        }
        assertEquals(DrawerNoteListActivity.class.getName(), notes.getComponent().getClassName());
        // The KEY extra carries the tapped notebook's guid.
        assertEquals(trips, notes.getStringExtra("KEY"));
        DrawerNoteListActivity noteList = Robolectric.buildActivity(DrawerNoteListActivity.class, notes).setup().get();
        NoteListFragment list = (NoteListFragment) noteList.getMainFragment();
        // Waits until the adapter is set and has two rows, advancing the looper clock by 100 ms
        // each round so delayed work runs too.
        for (int i = 0; i < 1500 && (list.listView.getAdapter() == null || list.listView.getCount() < 2); i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, list.listView.getCount()); // its group header and its one note
    }

    @Test
    public void doneInTheRemindersModeWithNoNotebookTappedLetsTheAccountSyncAgain() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7139);
        NotebookStackActivity stack = openNotebookList(account);
        NotebookFragment notebooks = (NotebookFragment) stack.getMainFragment();

        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.nb_reminder_notifications));
        stack.dismissActionMode(); // Done
        // After Done with no notebook tapped, requestSync must return true for the account.
        assertTrue(SyncService.requestSync(account));
    }

    @Test
    public void aNotebookPickedInThePickerIsHandedOnToTheMainScreen() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4320);
        String trips = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookActivity.class);
        // The account is put on the intent the same way the other helpers do, so the picker opens
        // for this account.
        AppLocator.accountManager().putAccountExtra(intent, account);
        NotebookActivity picker = Robolectric.buildActivity(NotebookActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered before the tap and unregistered in finally, so a failed wait does not leave
        // the listener on the shared default bus.
        HomeListener home = new HomeListener();
        RxBus.getDefault().register(home);
        try {
            tapRow(shownList((NotebookFragment) picker.getCurrentFragment()), "Trips");
            for (int i = 0; i < 1500 && home.bean == null; i++) {
                Thread.sleep(20L);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            RxBus.getDefault().unregister(home);
        }
        assertEquals(trips, home.bean.getNotebookGuid());
        assertEquals(trips, home.bean.getIntent().getStringExtra("KEY"));
        // The handed-on intent must carry FILTER_BY 2 and the notebook guid under KEY, and the
        // picker must finish.
        assertEquals(2, home.bean.getIntent().getIntExtra("FILTER_BY", -1));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void createWithAnEmptyNameShowsTheBlankNameError() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4321);
        NotebookFragment notebooks = openOfflinePicker(account);

        notebooks.onOptionsItemSelected(new RoboMenuItem(R.id.new_notebook));
        // The create button is pressed with nothing typed in the name field.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest alert dialog is now the error, not the name dialog, and its message must
        // equal blank_nb_msg.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notebooks.getString(R.string.blank_nb_msg), shadowOf(error).getMessage().toString());
    }

    /** Takes the main screen's bus events, as the main screen does. */
    public static class HomeListener {
        /**
         * Null until the first HomeRxBusBean arrives, and the tests poll it for that.
         */
        HomeRxBusBean bean;

        @RxBusSubscribe
        public void onHome(HomeRxBusBean event) {
            bean = event;
        }
    }

    /**
     * Clicks the first row whose notebook name matches, passing the row index as both position and
     * id; if no row matches it throws an AssertionError naming the row.
     */
    private static void tapRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((NotebookQuery.NotebookViewState) list.getAdapter().getItem(i)).name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The screen's page list, once its rows are read. */
    private static ListView shownList(NotebookFragment notebooks) throws InterruptedException {
        // The page is found among the notebook fragment's child fragments; if more than one
        // matched, the last one would win.
        NotebookListPageFragment page = null;
        for (Fragment child : notebooks.getChildFragmentManager().getFragments()) {
            if (child instanceof NotebookListPageFragment) {
                page = (NotebookListPageFragment) child;
            }
        }
        ListView list = (ListView) page.getView();
        // Waits up to 1500 rounds of 20 ms for the first rows, then returns the list even if it is
        // still empty, leaving the caller's asserts to fail.
        for (int i = 0; i < 1500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    /** As a notebook shortcut opens the notebook list (ShortcutList). */
    private static NotebookStackActivity openNotebookList(AbstractAccount account) {
        // The same FRAGMENT_ID as the offline picker, but with no request-time extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookStackActivity.class).putExtra("FRAGMENT_ID", 75);
        AppLocator.accountManager().putAccountExtra(intent, account);
        NotebookStackActivity stack = Robolectric.buildActivity(NotebookStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return stack;
    }

    /** As the settings' offline-notebooks entry starts it (NotebooksPreferenceFragment.startOfflineNotebookStack). */
    private static NotebookFragment openOfflinePicker(AbstractAccount account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookStackActivity.class);
        intent.putExtra("FRAGMENT_ID", 75);
        // The current time is given as the picker's request time.
        intent.putExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME", System.currentTimeMillis());
        AppLocator.accountManager().putAccountExtra(intent, account);
        NotebookStackActivity stack = Robolectric.buildActivity(NotebookStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Returned after the looper is idled, so the fragment's pending start-up work has run.
        return (NotebookFragment) stack.getMainFragment();
    }
}
