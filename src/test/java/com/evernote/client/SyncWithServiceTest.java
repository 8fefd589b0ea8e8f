/*
 * Runs the app against a note service on this machine and checks what the user sees and what the
 * service ends up holding. Each test starts a fresh service, points the app at it and adds the
 * user ana. signInAndSync waits for the bootstrap profile, signs in and runs one sync by taking
 * the intent that requestSync queued, which the QueuedWork shadow captures. The tests then act as
 * the app's screens or tasks would, poll the main looper until the asynchronous work lands, and
 * compare the service's state or the provider's rows. texts, findList and savedContent read views
 * and note files back for those checks.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.asynctask.ExpungeNoteAsyncTask;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.landing.LandingWithServiceTest;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.mine.activity.MineActivity;
import com.obnevio.voicenote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import service.LocalNoteService;

/**
 * A user signed in against the note service on this machine: the first sync brings the notes that
 * another device left on the service into the main screen's list, a note edited here goes up, a
 * note deleted here for good is gone from the service, a note's resource goes up with it and comes
 * back down, and the account and its page show the user as the service keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QueuedWork.class)
public class SyncWithServiceTest {

    /**
     * Started before each test and stopped after it, so each test has its own service.
     */
    private LocalNoteService service;
    /**
     * ana's id on this test's service, passed to the state calls.
     */
    private int user;

    @Before
    public void startService() throws Exception {
        // Static state is reset before the service starts, so no earlier test's component, queues
        // or paused flag carry over.
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
        SyncService.setPaused(false);
        service = LocalNoteService.start(0);
        LandingWithServiceTest.pointAppAt(service);
        user = service.getState().addUser("ana", "ana@example.com", "secret");
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Signs in with the sign-in's own call and runs the sync that the app asks for, as the system's job would. */
    private static AbstractAccount signInAndSync() throws InterruptedException {
        // the service's profiles, as the app fetches them when it has none
        BootstrapProfileManager.getInstance().getProfileObservable();
        // Polls every 20 ms for up to 30 seconds; if the host is still null at the deadline, the
        // loop just ends and sign-in goes ahead anyway.
        for (long end = System.currentTimeMillis() + 30000; BootstrapProfileManager.getInstance().getServiceHost() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));
        sync(account);
        return account;
    }

    private static void sync(AbstractAccount account) {
        // The shadow's intent list is cleared, so after requestSync the last entry is the one this
        // request queued rather than one from an earlier sync.
        QueuedWork.INTENTS.clear();
        assertTrue(SyncService.requestSync(account));
        Intent work = QueuedWork.INTENTS.get(QueuedWork.INTENTS.size() - 1);
        // The queued intent is run at once on this thread instead of by the job system.
        Robolectric.setupService(SyncService.class).onHandleWork(work);
    }

    /** The content of the note's own file, empty while the draft's copy is the one in use. */
    private static String savedContent(AbstractAccount account, String guid) throws Exception {
        // The path may point into a draft directory; in that case, or when the file doesn't exist
        // yet, the result is empty, so a poll on this value waits for the note's own file to hold
        // the content.
        Path path = Paths.get(account.getLinkedNoteProvider().getEnmlPath(guid, false, false, false));
        return path.toString().contains("/draft/") || !Files.exists(path) ? "" : new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    /**
     * Depth-first walk that collects the text of every TextView under view in child order; other
     * leaf views add nothing.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search that returns the first ListView found, or null; the loop condition checks
     * for a ViewGroup before every cast, so a leaf view ends the search at once.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void theFirstSyncBringsTheServicesNotesIntoTheMainScreensList() throws Exception {
        service.getState().addNote(user, null, "Groceries", "<en-note><div>Milk</div></en-note>");
        service.getState().addNote(user, null, "Trip plan", "<en-note><div>Train at 9:40</div></en-note>");
        signInAndSync();

        VoiceMainActivity main = Robolectric.buildActivity(VoiceMainActivity.class).setup().get();
        List<String> shown = new ArrayList<>();
        // The list fills asynchronously, so each pass advances the main looper by 100 ms and
        // rereads every text, for up to 30 seconds; shown is cleared each pass so texts from an
        // earlier pass don't count.
        for (long end = System.currentTimeMillis() + 30000; !shown.containsAll(Arrays.asList("Groceries", "Trip plan"))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            shown.clear();
            ListView list = findList(main.getWindow().getDecorView());
            if (list != null) {
                texts(list, shown);
            }
        }
        // containsAll lets the list show other texts, such as dates or snippets, besides the two
        // titles.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Groceries", "Trip plan")));
    }

    @Test
    public void aNoteEditedOnTheDeviceReachesTheServiceAtTheNextSync() throws Exception {
        String guid = service.getState().addNote(user, null, "Pancakes", "<en-note><div>Eggs</div></en-note>").getGuid();
        AbstractAccount account = signInAndSync();

        // opened as the note list opens it; its content is fetched from the service
        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", guid))
                .setup().get().getMainFragment();
        // Waits until the fragment has a draft and a non-empty title, both of which need the
        // content fetched from the service.
        for (long end = System.currentTimeMillis() + 30000; (fragment.draft == null || fragment.titleEditText.length() == 0)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Pancakes", fragment.titleEditText.getText().toString());
        // the snippet that the list shows, kept once the content is here, is the note's text
        try (Cursor snippet = account.getNotebookProvider().query(NoteProviderUris.Snippets.snippets,
                new String[]{"snippet"}, "note_guid=?", new String[]{guid}, null)) {
            assertTrue(snippet.moveToFirst());
            assertEquals("Eggs", snippet.getString(0));
        }
        String edited = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Eggs</div><div>Milk</div></en-note>";
        // playEditorPage is given the edited content, an action that focuses the title, types
        // Crepes and presses back down and up, and the condition that the stored title reads
        // Crepes.
        CeNoteFragmentTest.playEditorPage(fragment.composer, edited, () -> {
            fragment.titleEditText.requestFocus();
            fragment.titleEditText.setText("Crepes");
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> "Crepes".equals(account.notes().getTitle(guid, false)));

        // the editor writes the note's own file once its editing session ends
        for (long end = System.currentTimeMillis() + 30000; !savedContent(account, guid).equals(edited)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        sync(account);
        // Both the title and the full content, XML header included, must match what the device
        // saved.
        Note atService = service.getState().getNote(user, guid);
        assertEquals("Crepes", atService.getTitle());
        assertEquals(edited, atService.getContent());
    }

    @Test
    public void aNoteMovedIntoASharedNotebookGoesThereAndItsOwnCopyToTheServicesTrash() throws Exception {
        String guid = service.getState().addNote(user, null, "Pancakes", "<en-note><div>Eggs</div></en-note>").getGuid();
        // bo owns Recipes and shares it with ana before ana signs in, so ana's first sync brings
        // it in as a linked notebook.
        int owner = service.getState().addUser("bo", "bo@example.com", "secret");
        String recipes = service.getState().addNotebook(owner, "Recipes").getGuid();
        String linked = service.getSync().shareNotebook(owner, recipes, user).getGuid();
        AbstractAccount account = signInAndSync();

        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", guid))
                .setup().get().getMainFragment();
        // Only the draft is awaited here, since the move doesn't depend on the title.
        for (long end = System.currentTimeMillis() + 30000; fragment.draft == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // as the notebook picker's answer moves it
        CeNoteFragmentTest.playEditorPage(fragment.composer, "<en-note><div>Eggs</div></en-note>",
                () -> fragment.moveToNotebook(linked, true, "Recipes", null, null), () -> account.getHelperStore().exists(guid, true));
        sync(account);

        // After the sync, ana's original note is inactive at the service, and bo's notes must hold
        // exactly one active note titled Pancakes in Recipes.
        assertFalse(service.getState().getNote(user, guid).isActive());
        List<String> shared = new ArrayList<>();
        for (Note note : service.getState().getNotes(owner)) {
            // Each of bo's notes becomes one string, so a single list comparison checks the count,
            // title, notebook and active state together.
            shared.add(note.getTitle() + " in " + note.getNotebookGuid().equals(recipes) + ", active " + note.isActive());
        }
        assertEquals("[Pancakes in true, active true]", shared.toString());
    }

    @Test
    public void aNoteDeletedForGoodHereIsGoneFromTheService() throws Exception {
        String guid = service.getState().addNote(user, null, "Old draft", "<en-note><div>x</div></en-note>").getGuid();
        AbstractAccount account = signInAndSync();

        // as the trash's multi-select deletes it for good
        new ExpungeNoteAsyncTask(null, account, Collections.singletonList(guid), false).execute();
        boolean atService = true;
        for (long end = System.currentTimeMillis() + 30000; atService && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // getNote throws EdamNotFoundException once the service has expunged the note; a
            // successful call keeps the loop polling.
            try {
                service.getState().getNote(user, guid);
            } catch (EdamNotFoundException gone) {
                atService = false;
            }
        }
        assertFalse(atService);
        // Then waits for the local copy to disappear too, idling the main looper so the task's
        // completion can run.
        for (long end = System.currentTimeMillis() + 30000; account.getHelperStore().exists(guid, false)
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(account.getHelperStore().exists(guid, false));
    }

    @Test
    public void aNotesRecordingGoesUpWithItAndComesBackOnAFullSync() throws Exception {
        AbstractAccount account = signInAndSync();
        // The bytes can be anything; the note's media tag refers to them by the hex MD5 of their
        // content, which getResourceFilePath also takes.
        byte[] wav = "RIFF....WAVEfmt a tone".getBytes(StandardCharsets.UTF_8);
        byte[] hash = java.security.MessageDigest.getInstance("MD5").digest(wav);
        String hex = com.evernote.render.EvernoteStoreUtils.toHexString(hash);
        // storeNote writes a note with the device guid note-voice in the default notebook, and its
        // content holds a media tag for that hash.
        CeNoteFragmentTest.storeNote(account, "note-voice", account.getSessionInfo().getDefaultNotebookGuid(), "Talk",
                "<en-note><en-media hash=\"" + hex + "\" type=\"audio/wav\"/></en-note>");
        // the recording's row and file, as the editor's draft saves them
        ContentValues row = new ContentValues();
        row.put("guid", "res-voice");
        row.put("note_guid", "note-voice");
        row.put("hash", hash);
        row.put("mime", "audio/wav");
        row.put("filename", "Talk.wav");
        row.put("length", wav.length);
        row.put("usn", 0);
        row.put("dirty", true);
        row.put("cached", true);
        row.put("has_recognition", 0);
        row.put("reco_cached", false);
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, row);
        // The file is written at the path the provider gives for these arguments, next to the row
        // that points at it.
        Files.write(Paths.get(account.getLinkedNoteProvider().getResourceFilePath("note-voice", hex, false, true)), wav);
        sync(account);

        String guid;
        // The note is looked up by title, since the sync may have given it a service guid in place
        // of note-voice.
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Notes.notes, new String[]{"guid"}, "title=?",
                new String[]{"Talk"}, null)) {
            assertTrue(c.moveToFirst());
            guid = c.getString(0);
        }
        // The service's copy of the resource must hold the same bytes, mime type and file name.
        NoteResource kept = service.getState().getNote(user, guid).getResources().get(0);
        assertTrue(Arrays.equals(wav, kept.getData().getBody()));
        assertEquals("audio/wav", kept.getMime());
        assertEquals("Talk.wav", kept.getAttributes().getFileName());
        // the row takes the service's guid and update count and is clean
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Resources.resources,
                new String[]{"guid", "usn", "dirty"}, "note_guid=?", new String[]{guid}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(kept.getGuid(), c.getString(0));
            assertEquals(kept.getUpdateSequenceNum(), c.getInt(1));
            assertEquals(0, c.getInt(2));
        }

        // as on another device: the note and its resource come down from the service
        account.getHelperStore().expungeNoteLocally(guid);
        EvernoteSession session = EvernoteService.getSessionForAccount(account);
        SyncService.syncPersonal(account, true, session, session.getSyncConnection());
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Resources.resources,
                new String[]{"guid", "mime", "filename"}, "note_guid=?", new String[]{guid}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Arrays.asList(kept.getGuid(), "audio/wav", "Talk.wav"), Arrays.asList(c.getString(0), c.getString(1), c.getString(2)));
        }
        // its file is not here until the opened note's editor page loads it, by the URI its web view client opens
        Path file = Paths.get(account.getLinkedNoteProvider().getResourceFilePath(guid, hex, false, false));
        assertFalse(Files.exists(file));
        // Opening the note's resource URI, built under the user's URI from the note guid, the hash
        // and the guid again, must return the bytes and leave the file on disk, which the last
        // assertion reads.
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(NoteProviderUris.userUriBuilder(
                account.getUserId()).appendPath("notes").appendPath(guid).appendPath("hash").appendPath(hex).appendPath("resources").appendPath(guid).build())) {
            assertTrue(Arrays.equals(wav, in.readAllBytes()));
        }
        assertTrue(Arrays.equals(wav, Files.readAllBytes(file)));
    }

    @Test
    public void theAccountHasTheUsersUploadLimitAndWhatTheServiceCountedAsUploaded() throws Exception {
        String enml = "<en-note><div>Milk</div></en-note>";
        service.getState().addNote(user, null, "Groceries", enml);
        AbstractAccount account = signInAndSync();
        // The limit is 60 × 1024 × 1024 bytes, and the limit's end must still lie in the future.
        assertEquals(60L * 1024 * 1024, account.info().getUploadLimit());
        assertTrue(account.info().getUploadLimitEnd() > System.currentTimeMillis());
        // The uploaded count equals the one note's content length; for this ASCII text, characters
        // and bytes are the same number.
        assertEquals(enml.length(), account.info().getUploaded());
    }

    @Test
    public void theAccountPageShowsTheUsersNameAndSignUpDayFromTheService() throws Exception {
        // no profile of an earlier program in this JVM
        UserProfileManager.getInstance().saveUserInfo(new CommonUserInfo());
        signInAndSync();

        // the main screen's header fetches the user's profile, as the app does on opening
        Robolectric.buildActivity(VoiceMainActivity.class).setup();
        for (long end = System.currentTimeMillis() + 30000; !"ana".equals(UserProfileManager.getInstance().getNickname())
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals("ana", ((TextView) mine.findViewById(R.id.mine_user_name)).getText().toString());
        // The expected sign-up day is today, formatted with the app's own pattern, since the
        // service's user was created in this test's setup.
        String day = new SimpleDateFormat(mine.getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(new Date());
        assertEquals(mine.getString(R.string.redesign_mine_start_use_time, day),
                ((TextView) mine.findViewById(R.id.mine_user_start_time)).getText().toString());
    }
}
