/*
 * Checks the composer's save paths: back, the menu's copy link and delete, the notebook picker,
 * the auto-save and the share button, each judged by what the notes provider holds afterwards.
 * openNewNote opens a new note of a skittle type in a freshly made Inbox default notebook.
 * openStoredNote inserts a note row that is in sync (usn 3, dirty 0, updated 2000) together with
 * its ENML, opens it by guid, and waits for the draft and title. Each action runs inside
 * CeNoteFragmentTest.playEditorPage, with the content the page gives back, until a condition
 * holds. The query helpers then read the outcome, returning null or false while no matching row
 * exists. Two copy-link tests run the queued sync through the QueuedWork shadow, one of them
 * against a LocalNoteService.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;

import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.client.SyncService;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.script.NoteEditorBridge;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.landing.LandingWithServiceTest;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import app.core.QuickNoteLauncher;
import service.LocalNoteService;

/** The composer's other save entries: back, and the menu items that save first. */
@RunWith(RobolectricTestRunner.class)
public class CeNoteFragmentSaveTest {

    /**
     * Its div text "Milk" is what storedEnml waits for and what the snippet test expects.
     */
    private static final String ENML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Milk</div></en-note>";

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /** A new note from the new-note button, in the account's default notebook, once its draft is made. */
    private static CeNoteFragment openNewNote(int userId) throws InterruptedException {
        // The TEXT entry gives the plain new note that most tests here use.
        return openNewNote(userId, QuickNoteSkittle.TEXT);
    }

    /** A new note of the skittle's type (its editor as the screen picks it), once its draft is made. */
    private static CeNoteFragment openNewNote(int userId, QuickNoteSkittle skittle) throws InterruptedException {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                skittle, false, null, null);
        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get().getMainFragment();
        // Polls for the draft for up to about 30 s, idling the main looper each time. If it times
        // out, draft stays null and the test fails at getNoteGuid.
        for (int i = 0; i < 1500 && fragment.draft == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** A stored note (row and ENML, as a sync leaves them), opened from its guid as a note list opens it, once its draft is made. */
    private static CeNoteFragment openStoredNote(int userId, String guid) throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Recipes", false).guid);
        values.put("title", "Pancakes");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        // With usn 3 and dirty 0 the note starts clean. A save therefore shows up as dirty turning
        // to 1, and updated stays 2000 when nothing was written.
        values.put("usn", 3);
        values.put("cached", 1);
        values.put("dirty", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        Files.write(Paths.get(account.getLinkedNoteProvider().getEnmlPath(guid, false, true, false)),
                "<en-note><div>Eggs</div></en-note>".getBytes(StandardCharsets.UTF_8));
        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", guid))
                .setup().get().getMainFragment();
        // Waits for both the draft and the title, since the stored row's title reaches the field
        // later than the draft is made.
        for (int i = 0; i < 1500 && (fragment.draft == null || fragment.titleEditText.length() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    /** The guid of the note's row with the title, null while there is none. */
    private static String savedGuid(String title) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"guid"}, "title=?", new String[]{title}, null)) {
            // The resolver may return a null cursor. Both that and an empty result give null, so
            // wait conditions can poll before the save has run.
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /** The title of the note's row, null while there is none. */
    private static String savedTitle(String guid) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"title"}, "guid=?", new String[]{guid}, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void backAfterTypingATitleSavesTheNoteAndLeaves() throws Exception {
        CeNoteFragment fragment = openNewNote(4911);
        String guid = fragment.draft.getNoteGuid();
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.requestFocus();
            fragment.titleEditText.setText("Groceries");
            // the back key as the window hands it to the screen
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> savedTitle(guid) != null);
        // The row carries the typed title, and isFinishing shows that back also closed the screen
        // after saving.
        assertEquals("Groceries", savedTitle(guid));
        assertTrue(fragment.mActivity.isFinishing());
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void theMenusCopyLinkSavesTheNewNoteFirstUnderItsProgressUntilItsSyncEnds() throws Exception {
        ServiceQueues.forgetEarlierPrograms();
        SyncService.setPaused(false);
        CeNoteFragment fragment = openNewNote(4912);
        String guid = fragment.draft.getNoteGuid();
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.setText("Links");
            // The item goes through onMenuItemSelected with the options-panel feature, as a tap on
            // it reaches the activity; true means it was handled.
            assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                    fragment.optionsMenu.findItem(R.id.copy_note_link)));
        }, () -> savedTitle(guid) != null);
        assertEquals("Links", savedTitle(guid));
        // The latest dialog is the progress shown while the save runs, and its message must be the
        // saving_note string.
        ProgressDialog saving = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(fragment.getString(R.string.saving_note), shadowOf(saving).getMessage().toString());
        // the save asked for a sync, which the host runs; the editor waits for its end
        assertTrue(saving.isShowing());
        // runLastOnSyncService is retried until it reports having run the queued sync, up to 1500
        // tries 20 ms apart.
        for (int i = 0; i < 1500 && !QueuedWork.runLastOnSyncService(); i++) {
            Thread.sleep(20);
        }
        // Then waits for the progress dialog to close, idling the main looper so the sync's end
        // reaches the screen.
        for (int i = 0; i < 1500 && saving.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // no service answers here: the sync ends in an error, which ends the save's progress and copies nothing
        assertFalse(saving.isShowing());
        assertFalse(((android.content.ClipboardManager) fragment.mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE))
                .hasPrimaryClip());
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void theMenusCopyLinkPutsTheLinkOfTheNoteUploadedToTheServiceOnTheClipboard() throws Exception {
        ServiceQueues.forgetEarlierPrograms();
        SyncService.setPaused(false);
        // The local service's port is read back through getPort to build the expected link.
        LocalNoteService service = LocalNoteService.start(0);
        try {
            LandingWithServiceTest.pointAppAt(service);
            // The bootstrap info is fetched on a separate thread, waited on with get(), and given
            // to the profile manager before the account signs in.
            BootstrapProfileManager.getInstance().setBootstrapWrapper(Executors.newSingleThreadExecutor()
                    .submit(() -> new BootstrapSession(null, 0).getBootstrapInfo()).get());
            int user = service.getState().addUser("ana", "ana@example.com", "secret");
            AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));
            // the first sync brings the account's notebooks: new notes go into the service's default one
            assertTrue(SyncService.requestSync(account) && QueuedWork.runLastOnSyncService());
            assertEquals(service.getSync().notebooks(user).get(0).getGuid(), account.getSessionInfo().getDefaultNotebookGuid());
            Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                    QuickNoteSkittle.TEXT, false, null, null);
            CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get().getMainFragment();
            // The same wait for the draft that openNewNote uses, since this test opens the screen
            // itself.
            for (int i = 0; i < 1500 && fragment.draft == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String guid = fragment.draft.getNoteGuid();
            // Recorded intents are cleared before the menu tap, so the sync that runs as the
            // session's end condition is the one queued by the copy link's save.
            QueuedWork.INTENTS.clear();
            CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
                fragment.titleEditText.setText("Links");
                assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                        fragment.optionsMenu.findItem(R.id.copy_note_link)));
            }, QueuedWork::runLastOnSyncService);
            // the sync uploads the note; the link names it under the service's guid
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    fragment.mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            // Waits for a clip to appear, idling the main looper so the sync's result reaches the
            // screen.
            for (int i = 0; i < 1500 && !clipboard.hasPrimaryClip(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String uploaded = savedGuid("Links");
            // After the upload the row carries the service's guid, so it no longer matches the
            // draft's guid.
            assertFalse(guid.equals(uploaded));
            // The expected link is built from the service's local port, shard s1, the user id and
            // the uploaded guid.
            assertEquals("http://127.0.0.1:" + service.getPort() + "/shard/s1/nl/" + account.getUserId() + "/" + uploaded + "/",
                    clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        } finally {
            service.stop();
        }
    }

    @Test
    public void theMenusDeleteOfANewNoteSavesItUnderItsProgressAndStays() throws Exception {
        CeNoteFragment fragment = openNewNote(4913);
        String guid = fragment.draft.getNoteGuid();
        android.view.MenuItem delete = fragment.optionsMenu.findItem(R.id.delete);
        // Delete must already be visible and enabled on a brand-new note, before anything is
        // typed.
        assertTrue(delete.isVisible() && delete.isEnabled());
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.setText("Draft");
            assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, delete));
        }, () -> savedTitle(guid) != null);
        assertEquals("Draft", savedTitle(guid));
        ProgressDialog processing = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The delete path shows its own progress message, processing, and the activity stays open.
        assertEquals(fragment.getString(R.string.processing), shadowOf(processing).getMessage().toString());
        assertFalse(fragment.mActivity.isFinishing());
    }

    @Test
    public void backAfterEditingAnOpenedNoteSavesItsTitleAndContent() throws Exception {
        CeNoteFragment fragment = openStoredNote(4914, "note-14");
        assertEquals("Pancakes", fragment.titleEditText.getText().toString());
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.requestFocus();
            fragment.titleEditText.setText("Crepes");
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> "Crepes".equals(savedTitle("note-14")));
        assertEquals("Crepes", savedTitle("note-14"));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"dirty"}, "guid=?", new String[]{"note-14"}, null)) {
            // dirty is 1 after the save, so the edited note now waits to be sent.
            assertTrue(row.moveToFirst() && row.getInt(0) == 1);
        }
        // storedEnml waits until the note's own file, not the draft's copy, holds the page's
        // content; then the whole text is compared.
        assertEquals(ENML, storedEnml(4914, "note-14"));
        // the note's snippet, which the main list shows under its title, is the saved content's text
        String snippet = null;
        // The snippet is written later than the row, so it is polled up to 1500 times until it
        // reads "Milk", the text of ENML's div.
        for (int i = 0; i < 1500 && !"Milk".equals(snippet); i++) {
            Thread.sleep(20);
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Snippets.snippets,
                    new String[]{"snippet"}, "note_guid=?", new String[]{"note-14"}, null)) {
                snippet = row != null && row.moveToFirst() ? row.getString(0) : null;
            }
        }
        assertEquals("Milk", snippet);
        assertTrue(fragment.mActivity.isFinishing());
    }

    @Test
    public void backFromAnOpenedNoteLeftUnchangedNeitherSavesNorSendsIt() throws Exception {
        CeNoteFragment fragment = openStoredNote(4917, "note-17");
        // The draft folder's path is captured first, because the check runs after the editor has
        // closed.
        java.io.File draftFolder = new java.io.File(fragment.draft.getDraftPath());
        // the page answers that nothing changed since it took the note; the draft's folder goes as the editor closes
        CeNoteFragmentTest.playEditorPage(fragment.composer, "false", () -> {
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> !draftFolder.exists());
        assertFalse(draftFolder.exists());
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"dirty", "updated"}, "guid=?", new String[]{"note-17"}, null)) {
            assertTrue(row.moveToFirst());
            // dirty 0 and updated 2000 are exactly as openStoredNote inserted them, so nothing was
            // written.
            assertEquals(0, row.getInt(0));
            assertEquals(2000L, row.getLong(1));
        }
        assertTrue(fragment.mActivity.isFinishing());
    }

    /** The note's own ENML file once the save wrote it (the path names the draft's copy while the editing session lives). */
    private static String storedEnml(int userId, String guid) throws Exception {
        String stored = null;
        // Retries until the path no longer names the draft, the file exists and it holds "Milk".
        // On timeout it returns null or the last text read, which then fails the caller's equality
        // check.
        for (int i = 0; i < 1500 && (stored == null || !stored.contains("Milk")); i++) {
            Thread.sleep(20);
            String path = AppLocator.accountManager().getAccountForId(userId).getLinkedNoteProvider().getEnmlPath(guid, false, false, false);
            stored = path.contains("/draft/") || !Files.exists(Paths.get(path)) ? null : new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        }
        return stored;
    }

    /**
     * Back after typing a title in a new note of the skittle's type saves it as that type: its row in the
     * account's default notebook (where the lists read it) with the title, content class and source, and its content.
     */
    private static void backSavesTheNewNoteAsItsType(int userId, QuickNoteSkittle skittle, Class<?> editor, String title,
                                                     String contentClass, String source) throws Exception {
        CeNoteFragment fragment = openNewNote(userId, skittle);
        // The skittle must open the given editor class before its save is checked.
        assertTrue(editor.isInstance(fragment));
        String guid = fragment.draft.getNoteGuid();
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.setText(title);
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> savedTitle(guid) != null);
        AbstractAccount account = AppLocator.accountManager().getAccountForId(userId);
        // The row must be active and sit in the default notebook; its title, content class and
        // source are then compared.
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"title", "content_class", "source"}, "guid=? AND notebook_guid=? AND is_active=1",
                new String[]{guid, account.getSessionInfo().getDefaultNotebookGuid()}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(title, row.getString(0));
            assertEquals(contentClass, row.getString(1));
            assertEquals(source, row.getString(2));
        }
        assertEquals(ENML, storedEnml(userId, guid));
        assertTrue(fragment.mActivity.isFinishing());
    }

    @Test
    public void backSavesANewSuperNoteAsASuperNote() throws Exception {
        // A super note has obnevio.superNote as both its content class and its source.
        backSavesTheNewNoteAsItsType(4915, QuickNoteSkittle.SUPER_NOTE, com.obnevio.supernote.note.SuperNoteFragment.class,
                "Block plan", "obnevio.superNote", "obnevio.superNote");
    }

    @Test
    public void backSavesANewMindMapAsAMindMap() throws Exception {
        // A mind map has the content class obnevio.mindMapping, but its source is mobile.android.
        backSavesTheNewNoteAsItsType(4916, QuickNoteSkittle.MIND_MAP, com.obnevio.mindmap.MindMapFragment.class,
                "Ideas map", "obnevio.mindMapping", "mobile.android");
    }

    @Test
    public void theHeaderOpensTheNotebookPickerAndTheNotebookPickedThereTakesTheNote() throws Exception {
        CeNoteFragment fragment = openStoredNote(4917, "note-17");
        // Inbox is created after the note has opened, so it differs from the note's Recipes
        // notebook.
        String inbox = AppLocator.accountManager().getAccountForId(4917).getNotebookUtil().createUniqueNotebook("Inbox", false).guid;
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.headerView.performClick();
            // The header's click must start NotebookPickerActivity for a result; it is answered at
            // once with Inbox's guid and title.
            Intent picker = shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent;
            assertEquals(com.evernote.ui.NotebookPickerActivity.class.getName(), picker.getComponent().getClassName());
            shadowOf(fragment.mActivity).receiveResult(picker, android.app.Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_NB_GUID", inbox).putExtra("EXTRA_NB_TITLE", "Inbox"));
        }, () -> inbox.equals(savedNotebook("note-17")) && "Inbox".contentEquals(fragment.notebookView.getText()));
        assertEquals(inbox, savedNotebook("note-17"));
        // and the header names it
        assertEquals("Inbox", fragment.notebookView.getText().toString());
    }

    /** Whether the note's row waits to be sent (a save marks it). */
    private static boolean isDirty(String guid) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"dirty"}, "guid=?", new String[]{guid}, null)) {
            // True only when dirty reads 1; a missing row or a null cursor reads as false.
            return row != null && row.moveToFirst() && row.getInt(0) == 1;
        }
    }

    /** The notebook of the note's row, null while there is none. */
    private static String savedNotebook(String guid) {
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"notebook_guid"}, "guid=?", new String[]{guid}, null)) {
            return row != null && row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Test
    public void theMenusDeleteOfAnEmptyNewNoteKeepsNothingAndClosesTheScreen() throws Exception {
        CeNoteFragment fragment = openNewNote(4918);
        String guid = fragment.draft.getNoteGuid();
        // The page gives back a note whose only div holds a line break.
        CeNoteFragmentTest.playEditorPage(fragment.composer, "<en-note><div><br/></div></en-note>", () ->
                assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                        fragment.optionsMenu.findItem(R.id.delete))), fragment.mActivity::isFinishing);
        assertTrue(fragment.mActivity.isFinishing());
        // No row was written for the draft's guid, and the condition already saw the screen
        // finishing.
        assertEquals(null, savedTitle(guid));
    }

    @Test
    public void moreOptionsOpensTheEditorsSideMenu() throws Exception {
        CeNoteFragment fragment = openNewNote(4919);
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // Finds the overflow button by its appcompat content description, then clicks the first
        // match; true means a click listener ran.
        fragment.mActivity.getWindow().getDecorView().findViewsWithText(found,
                fragment.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description), android.view.View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(found.get(0).performClick());
        // The overflow opens RightDrawerCeMenuActivity for a result.
        assertEquals(com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity.class.getName(),
                shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTapOnTheHeadersNotebookLineOpensTheNotebookPicker() throws Exception {
        CeNoteFragment fragment = openNewNote(4920);
        // A click on the notebook line alone, not the whole header, opens the picker.
        assertTrue(fragment.notebookView.performClick());
        assertEquals(com.evernote.ui.NotebookPickerActivity.class.getName(),
                shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNotebookPickedForAnOpenedNoteLeftUnchangedTakesTheNote() throws Exception {
        CeNoteFragment fragment = openStoredNote(4921, "note-21");
        String inbox = AppLocator.accountManager().getAccountForId(4921).getNotebookUtil().createUniqueNotebook("Inbox", false).guid;
        // the page answers that nothing changed since it took the note
        CeNoteFragmentTest.playEditorPage(fragment.composer, "false", () -> {
            fragment.headerView.performClick();
            shadowOf(fragment.mActivity).receiveResult(shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent,
                    android.app.Activity.RESULT_OK, new Intent().putExtra("EXTRA_NB_GUID", inbox).putExtra("EXTRA_NB_TITLE", "Inbox"));
        }, () -> inbox.equals(savedNotebook("note-21")));
        assertEquals(inbox, savedNotebook("note-21"));
    }

    @Test
    public void theMenusCopyLinkOfAnOpenedNoteLeftUnchangedCopiesItsLink() throws Exception {
        CeNoteFragment fragment = openStoredNote(4922, "note-22");
        // A web prefix is set on the session before copying. The unchanged note keeps its own
        // guid, so the link must contain note-22.
        AppLocator.accountManager().getAccountForId(4922).getSessionInfo().setWebPrefixUrl("https://example.com/", true);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                fragment.mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        CeNoteFragmentTest.playEditorPage(fragment.composer, "false", () ->
                assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL,
                        fragment.optionsMenu.findItem(R.id.copy_note_link))), clipboard::hasPrimaryClip);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("note-22"));
    }

    @Test
    public void anOpenedNoteTypedIntoIsSavedAFewSecondsLaterWithoutLeaving() throws Exception {
        CeNoteFragment fragment = openStoredNote(4923, "note-23");
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            // the page tells the editor of the typing; the auto-save falls due 3 s later
            assertTrue(page.handleJavascriptEvent("contentchanged", "{}"));
            // The plain idle runs what the event posted; idleFor then moves the main looper's
            // clock forward 3 s, so the delayed auto-save runs.
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }, () -> isDirty("note-23"));
        assertTrue(isDirty("note-23"));
        // The auto-save wrote the row (dirty 1) without closing the screen.
        assertFalse(fragment.mActivity.isFinishing());
    }

    @Test
    public void theShareButtonSavesTheNoteFirstThenOffersItToShare() throws Exception {
        CeNoteFragment fragment = openNewNote(4924);
        String guid = fragment.draft.getNoteGuid();
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            fragment.titleEditText.setText("Shared");
            // The listener is built on the fragment and clicked with the title field passed in as
            // the clicked view.
            new com.evernote.ui.ShareClickListener(fragment).onClick(fragment.titleEditText);
        }, () -> shadowOf(fragment.mActivity).peekNextStartedActivity() != null);
        assertEquals("Shared", savedTitle(guid));
        Intent chooser = shadowOf(fragment.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an intent carrying the note's guid under NOTE_GUID, and the note was
        // saved under the title Shared before the chooser opened.
        assertEquals(guid, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra("NOTE_GUID"));
    }
}
