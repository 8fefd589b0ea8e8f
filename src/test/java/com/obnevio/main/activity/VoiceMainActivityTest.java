/*
 * Robolectric tests of the main screen: the note list, the header buttons, the new-note entries
 * and how the list follows notebook picks. Each test signs in an account, may store notes with
 * chosen update times, and opens the main activity with a launcher-style intent or a deep link.
 * list() finds the NoteListFragment among the home fragment's children. await and awaitTitles poll
 * against a 30-second deadline, advancing the main looper 100 ms per round, because the list loads
 * off the main thread. Notebook changes are posted on RxBus as HomeRxBusBean values, and the
 * list's titles are then waited on again.
 */
package com.obnevio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.home.bean.HomeRxBusBean;
import com.obnevio.main.fragment.VoiceMainFragment;
import com.obnevio.main.view.VoiceMainHeaderView;
import com.obnevio.mine.activity.MineActivity;
import com.obnevio.rxbus.RxBus;
import com.obnevio.voicenote.R;

import app.core.QuickNoteLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen of a signed-in account, as the launcher opens it: its header, its new-note entries and its list. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMainActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /** With the intent that the launcher's splash (HomeActivity) starts it with. */
    private static VoiceMainActivity openMainScreen(Intent intent) {
        // Only the component is replaced; the caller's action, data and extras stay on the intent.
        intent.setClass(RuntimeEnvironment.getApplication(), VoiceMainActivity.class);
        return Robolectric.buildActivity(VoiceMainActivity.class, intent).setup().get();
    }

    private static VoiceMainActivity openMainScreen() {
        // A dummy action with no extras stands for a plain launch.
        return openMainScreen(new Intent("com.obnevio.voicenote.action.DUMMY_ACTION"));
    }

    private static NoteListFragment list(VoiceMainActivity main) {
        // Idles first, so the home fragment has attached its children before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        VoiceMainFragment home = (VoiceMainFragment) main.getMainFragment();
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof NoteListFragment) {
                return (NoteListFragment) fragment;
            }
        }
        // Reaching here means no child of the home fragment is a note list.
        throw new AssertionError("no note list on the main screen");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Advances the looper's clock by 100 ms, so delayed posts run as well as immediate
            // ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Fails with the condition's final value if the deadline passed first.
        assertTrue(done.getAsBoolean());
    }

    /** The titles the list shows, once they are the expected ones (it loads off the main thread). */
    private static void awaitTitles(NoteListFragment list, String... titles) throws InterruptedException {
        await(() -> {
            List<String> shown = new ArrayList<>();
            // While the adapter is null the list is empty, so no title list can match until it
            // exists.
            for (int i = 0; list.noteAdapter != null && i < list.noteAdapter.getCount(); i++) {
                shown.add(list.noteAdapter.getTitle(i));
            }
            // A list comparison, so order and count must both match exactly.
            return shown.equals(Arrays.asList(titles));
        });
    }

    private static void storeNote(AbstractAccount account, String guid, String notebook, String title, long updated)
            throws Exception {
        CeNoteFragmentTest.storeNote(account, guid, notebook, title, "<en-note>" + title + "</en-note>");
        ContentValues values = new ContentValues();
        // Overwrites the stored update time, so tests choose the order the list shows.
        values.put("updated", updated);
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(NoteProviderUris.Notes.notes.buildUpon().appendPath(guid).build(), values, null, null);
    }

    @Test
    public void savedNotesAreListedNewestFirstBetweenHeaderAndFooter() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4141);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        storeNote(account, "note-older", notebook, "Zoo trip", 2000L);
        // 5000 is later than 2000, so "Morning walk" should be listed above "Zoo trip".
        storeNote(account, "note-newer", notebook, "Morning walk", 5000L);

        VoiceMainActivity main = openMainScreen();
        NoteListFragment list = list(main);
        awaitTitles(list, "Morning walk", "Zoo trip");
        // Position 0 of the adapter is the header view itself.
        assertTrue(list.listView.getAdapter().getView(0, null, list.listView) instanceof VoiceMainHeaderView);
        assertEquals(1, list.listView.getFooterViewsCount());

        // rows: the header, the notes' group header, then the notes
        list.listView.performItemClick(null, 2, 2);
        assertEquals("note-newer", shadowOf(main).getNextStartedActivity().getStringExtra("NOTE_GUID"));
    }

    @Test
    public void theHeadersSearchAvatarAndImportOpenTheirScreens() {
        AccountInfoPreferenceFragmentTest.signIn(4142);
        VoiceMainActivity main = openMainScreen();
        // Waits for the fragments before the header buttons are clicked.
        list(main);

        main.findViewById(R.id.header_view_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.header_view_avatar).performClick();
        assertEquals(MineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.header_view_import_audio).performClick();
        // Each header button starts its own screen, checked one tap at a time.
        assertEquals(ImportAudioFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCreateButtonStartsAVoiceNoteInTheEditor() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4143);
        VoiceMainActivity main = openMainScreen();
        list(main);

        main.findViewById(R.id.fab_create_voice_note).performClick();

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), editor.getComponent().getClassName());
        // -1 is the default, so a missing extra cannot pass as 2.
        assertEquals(2, editor.getIntExtra("NOTE_TYPE", -1));
        // The editor intent names the signed-in account.
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(editor));
        NewNoteActivity note = Robolectric.buildActivity(NewNoteActivity.class, editor).setup().get();
        // The editor must build its main fragment and stay open.
        assertTrue(note.getMainFragment() != null && !note.isFinishing());
    }

    @Test
    public void theAllNotesLinkWithTheSkittleOpenShowsEveryConfiguredNoteTypeByItsWord() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4144);
        // the personal edition's account, whose configuration holds all nine types
        account.getSessionInfo().getPreferences().edit().putString("BootstrapProfileName", "Evernote-China").apply();
        // The deep link's intent, whose component openMainScreen replaces with the main activity.
        VoiceMainActivity main = openMainScreen(DeepLinkHandler.getIntentForDeepLink(account,
                RuntimeEnvironment.getApplication(), "evervoicenote://allNotes?skittle=open"));
        NoteListFragment list = list(main);
        // the new-note button lies over the list, its column of note types above it
        ViewGroup skittle = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_container_note_list)).getChildAt(1);
        ViewGroup types = (ViewGroup) ((ViewGroup) skittle.getChildAt(0)).getChildAt(0);
        // The skittle=open parameter opens the column; the test waits until it is visible.
        await(() -> types.getVisibility() == View.VISIBLE);
        assertTrue(list.skittles.isEnabled());

        // each configured type by its word, the first configured lowest, nearest the button
        List<String> configured = new ArrayList<>();
        // Takes the launcher's configured buttons in their order, with each type's label.
        for (QuickNoteSkittle type : QuickNoteLauncher.INSTANCE.getButtons()) {
            configured.add(type.getString());
        }
        assertEquals(9, configured.size());
        List<String> shown = new ArrayList<>();
        // Read from the last child back to the first, because the first configured type sits
        // lowest.
        for (int i = types.getChildCount() - 1; i >= 0; i--) {
            shown.add(((TextView) ((ViewGroup) types.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        assertEquals(configured, shown);

        // the lowest, a text note
        types.getChildAt(types.getChildCount() - 1).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), editor.getComponent().getClassName());
        // The text note's intent carries no action, no NOTE_TYPE and no CONTENT_CLASS.
        assertTrue(editor.getAction() == null && !editor.hasExtra("NOTE_TYPE") && !editor.hasExtra("CONTENT_CLASS"));
    }

    @Test
    public void theNewNoteButtonsReminderOpensTheReminderFormForTheSignedInAccount() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4146);
        VoiceMainActivity main = openMainScreen(DeepLinkHandler.getIntentForDeepLink(account,
                RuntimeEnvironment.getApplication(), "evervoicenote://allNotes?skittle=open"));
        list(main);
        ViewGroup skittle = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fragment_container_note_list)).getChildAt(1);
        ViewGroup types = (ViewGroup) ((ViewGroup) skittle.getChildAt(0)).getChildAt(0);
        await(() -> types.getVisibility() == View.VISIBLE);
        // The reminder entry is found by its label, so its position in the column does not matter.
        String reminder = main.getString(R.string.quick_note_skittle_reminder);
        for (int i = 0; i < types.getChildCount(); i++) {
            if (reminder.contentEquals(((TextView) ((ViewGroup) types.getChildAt(i)).getChildAt(0)).getText())) {
                types.getChildAt(i).performClick();
            }
        }

        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(ReminderDialogActivity.class.getName(), form.getComponent().getClassName());
        // The form's intent carries the signed-in account.
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(form));
        // the form stays open for the widget owner's account (WidgetUtils.finishIfNotOwnedByCurrentUser)
        assertTrue(!Robolectric.buildActivity(ReminderDialogActivity.class, form).setup().get().isFinishing());
    }

    @Test
    public void aNotebookHandedOnNarrowsTheListAndAllNotesWidensIt() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4145);
        String trips = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        String work = account.getNotebookUtil().createUniqueNotebook("Work", false).guid;
        storeNote(account, "note-trip", trips, "Zoo trip", 2000L);
        // "Budget" is newer (5000), so it is listed above "Zoo trip".
        storeNote(account, "note-work", work, "Budget", 5000L);
        VoiceMainActivity main = openMainScreen();
        NoteListFragment list = list(main);
        awaitTitles(list, "Budget", "Zoo trip");

        // a picked notebook's notes, handed on to the main screen
        HomeRxBusBean picked = new HomeRxBusBean();
        picked.setNotebookGuid(trips);
        picked.setIntent(account.getNotebookUtil().getPersonalNotebookIntent(trips, "Trips"));
        // Posting the bean on RxBus is how the main screen receives the pick.
        RxBus.getDefault().post(picked);
        // Only the Trips notebook's note is left in the list.
        awaitTitles(list, "Zoo trip");

        // all notes again, as NotebookActivity's "all notes" entry hands them on
        HomeRxBusBean allNotes = new HomeRxBusBean();
        // No notebook guid is set on this bean, only the all-notes intent.
        allNotes.setIntent(ActivityRouter.createVoiceMainIntent2100(main));
        RxBus.getDefault().post(allNotes);
        // Both notes again, newest first.
        awaitTitles(list, "Budget", "Zoo trip");
    }

    @Test
    public void aRecreatedMainScreenKeepsOneNoteList() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4147);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        storeNote(account, "note-trip", notebook, "Zoo trip", 2000L);
        Intent intent = new Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
                .setClass(RuntimeEnvironment.getApplication(), VoiceMainActivity.class);
        // The controller is kept, so the same screen can be recreated below.
        ActivityController<VoiceMainActivity> controller = Robolectric.buildActivity(VoiceMainActivity.class, intent).setup();
        awaitTitles(list(controller.get()), "Zoo trip");

        // as a rotation recreates the screen, its fragments restored from the saved state
        VoiceMainActivity main = controller.recreate().get();
        NoteListFragment list = list(main);
        int lists = 0;
        for (Fragment fragment : ((VoiceMainFragment) main.getMainFragment()).getChildFragmentManager().getFragments()) {
            // Counts every note list among the home fragment's children, not just the first one
            // found.
            lists += fragment instanceof NoteListFragment ? 1 : 0;
        }
        // Exactly one list: a second one added beside the restored list would make this 2.
        assertEquals(1, lists);
        // The restored list still shows the stored note.
        awaitTitles(list, "Zoo trip");
    }
}
