/*
 * Robolectric tests that drive the note editor screen, opened from a prepared intent, and check
 * what the user sees and what gets stored. Each test signs in through
 * AccountInfoPreferenceFragmentTest, may seed a note with storeNote and extra resource rows and
 * files, then opens the screen through open. Work that runs off the main thread is awaited by
 * polling loops that sleep and then drain the main looper. The editor page runs no script here, so
 * playEditorPage stands in for it through the composer's registered bridge. storeNote and
 * playEditorPage are public and static, so other tests can call them.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.AbstractAccount;
import com.evernote.client.ReminderService;
import com.evernote.client.ServiceQueues;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.script.NoteEditorBridge;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.datetimepicker.DateTimePickerActivity;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.QuickNoteLauncher;

/**
 * The note editor opens from the program's entry points: the new-note button and a note of the list;
 * its header's reminder button sets the note's reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class CeNoteFragmentTest {

    @Before
    public void freshComponent() {
        // Runs before every test, so each test starts from a reset of AppLocator's component
        // rather than one left by an earlier test.
        AppLocator.resetComponent();
    }

    /**
     * Builds NewNoteActivity from the intent through its setup lifecycle and returns its main
     * fragment, failing the test if that fragment is not a CeNoteFragment or lacks a view or
     * composer.
     */
    private static CeNoteFragment open(Intent intent) {
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
        // Runs the fragment transactions still queued, so the main fragment is attached and has
        // its view before it is read below.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getMainFragment() instanceof CeNoteFragment);
        CeNoteFragment fragment = (CeNoteFragment) activity.getMainFragment();
        assertNotNull(fragment.getView());
        assertNotNull(fragment.composer);
        return fragment;
    }

    @Test
    public void theNewNoteButtonOpensAPlainNoteInTheComposer() {
        AccountInfoPreferenceFragmentTest.signIn(4901);
        // The TEXT skittle with no extra arguments is the intent under test for a new note; the
        // later tests reuse it whenever they need an empty new note.
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.TEXT, false, null, null);
        CeNoteFragment fragment = open(intent);
        assertNotNull(fragment.titleEditText);
        // no recording, no search started, not a business note: no player, find bar or business row
        for (int id : new int[]{R.id.audio_player, R.id.note_search_text_box, R.id.business_name}) {
            // findViewById must find each id, or the test fails with a NullPointerException;
            // isShown is false when the view or any ancestor is not visible.
            assertFalse(fragment.getView().findViewById(id).isShown());
        }
    }

    @Test
    public void aPlainNoteOfTheListOpensInTheComposer() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4902);
        // createUniqueNotebook returns a result whose guid is the notebook's id; the note is
        // stored under that guid.
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false);
        String enml = "<en-note><div>Socks</div></en-note>";
        storeNote(account, "note-1", notebook.guid, "Packing list", enml);

        // the stored note is a plain one: it opens in the composer, not in the super note editor
        CeNoteFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", "note-1"));
        assertNotNull(fragment.titleEditText);

        // the note's row is read off the main thread, then its title shows on the main thread
        for (int i = 0; i < 1500 && fragment.titleEditText.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Packing list", fragment.titleEditText.getText().toString());
        // The opened note keeps the notebook guid from its stored row.
        assertEquals(notebook.guid, fragment.getNotebookGuid());
        // its content, read from the note's ENML file, is handed to the composer
        for (int i = 0; i < 1500 && fragment.composer.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The ENML body holds only "Socks", so the expected count is 5 characters.
        assertEquals("Socks".length(), fragment.composer.charCountWithSpaces);
    }

    @Test
    public void theHeadersReminderButtonSetsAReminderWhoseAlarmPostsItsNotification() throws Exception {
        // Called before sign-in and before anything is queued in this test.
        ServiceQueues.forgetEarlierPrograms();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4908);
        storeNote(account, "note-r1", account.getNotebookUtil().createUniqueNotebook("Home", false).guid, "Call back",
                "<en-note/>");
        CeNoteFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", "note-r1"));
        NewNoteActivity activity = (NewNoteActivity) fragment.getActivity();

        // Clicking the header's reminder button should start the date-time picker for a result;
        // the next line reads that started intent.
        fragment.getView().findViewById(R.id.reminder_button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DateTimePickerActivity.class.getName(), picker.getComponent().getClassName());
        long due = System.currentTimeMillis() + 30 * 60 * 1000L;
        // Delivers RESULT_OK to the activity as if the picker had returned, carrying the chosen
        // due time, 30 minutes from now, under EXTRA_RESULT_DATE.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("EXTRA_RESULT_DATE", due));

        // the reminder is stored off the main thread, then the reminder service is queued
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Polls for up to about 30 seconds until the scheduler holds a pending job under this id;
        // the assertion after the loop fails if none appears.
        for (int i = 0; i < 1500 && scheduler.getPendingJob(2147000004) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ReminderService.class.getName(), scheduler.getPendingJob(2147000004).getService().getClassName());
        // Reads the due date straight from the account's notes table, which shows that the stored
        // value equals the picked millisecond time exactly.
        try (Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT task_due_date FROM notes WHERE guid=?", new String[]{"note-r1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(due, c.getLong(0));
        }

        // the service plans a run, which sets the reminder's alarm for its due time
        ServiceQueues.runReminderService(new Intent());
        // After the service is asked to run, the first request under the ReminderService tag is
        // the planned run, and it is run at once by its job id.
        JobRequest run = JobManager.instance().getAllJobRequestsForTag("ReminderService").iterator().next();
        JobManager.instance().runJob(run.getJobId());
        // After that run, the first request under the same tag is the alarm request.
        JobRequest alarm = JobManager.instance().getAllJobRequestsForTag("ReminderService").iterator().next();
        // The alarm carries exactly one note guid, so its array prints as "[note-r1]".
        assertEquals("[note-r1]", Arrays.toString(alarm.getExtras().getStringArray("EXTRA_REMINDER_NOTE_GUIDS")));
        // The alarm's start is a delay, so it should sit near 30 minutes (1,800,000 ms); anything
        // within 60,000 ms is accepted, which covers the time the test itself takes.
        assertTrue(Math.abs(alarm.getStartMs() - 30 * 60 * 1000L) < 60 * 1000L);
        // The alarm is also pending in the platform JobScheduler under its own job id.
        assertNotNull(scheduler.getPendingJob(alarm.getJobId()));

        // the alarm posts the reminder, whose tap goes to the reminder service's receiver
        JobManager.instance().runJob(alarm.getJobId());
        // The notification is looked up by the note guid's hashCode as its id; if nothing was
        // posted, reading contentIntent below fails the test.
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("note-r1".hashCode());
        assertEquals(ReminderService.StartReminderServiceReceiver.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** Stores a note's row and its ENML file, as a sync does. */
    public static void storeNote(AbstractAccount account, String guid, String notebook, String title, String enml)
            throws Exception {
        // Fills in the note row's columns; the note is active and cached, with fixed created and
        // updated times.
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("notebook_guid", notebook);
        values.put("title", title);
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        // Inserts the row through the content resolver at the notes URI, so it goes through the
        // app's provider rather than straight into the database.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        // Writes the ENML as UTF-8 at the path the account's linked note provider gives for this
        // guid, which is where the editor reads the content from.
        java.nio.file.Files.write(java.nio.file.Paths.get(account.getLinkedNoteProvider().getEnmlPath(guid, false, true, false)),
                enml.getBytes("UTF-8"));
    }

    @Test
    public void theEditorPageGetsTheNotesImageFromTheComposersWebViewClientWhichOutlivesARendererCrash() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4906);
        byte[] hash = new byte[16];
        // The hash is 16 bytes whose last byte is 7. Its 32-digit hex form, 31 zeros then 7, is
        // what the ENML and the file name use, so the resource row and the media tag refer to the
        // same resource.
        hash[15] = 7;
        String hashHex = String.format("%032x", 7);
        storeNote(account, "note-6", account.getNotebookUtil().createUniqueNotebook("Photos", false).guid, "Beach",
                "<en-note><en-media hash=\"" + hashHex + "\" type=\"image/png\"/></en-note>");
        // the image's row and file, as a sync stores them
        ContentValues row = new ContentValues();
        row.put("guid", "res-6");
        row.put("note_guid", "note-6");
        row.put("mime", "image/png");
        row.put("hash", hash);
        row.put("usn", 1);
        row.put("cached", 1);
        row.put("dirty", 0);
        row.put("length", 4);
        row.put("has_recognition", 0);
        row.put("reco_cached", 0);
        // insertOrThrow throws if the row is rejected, so a bad seed fails the test here instead
        // of later.
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, row);
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        // The image bytes are written as <hash>.dat in the note's directory; the WebViewClient is
        // expected to return these four bytes unchanged.
        java.nio.file.Files.write(java.nio.file.Paths.get(account.getLinkedNoteProvider().getNoteDirectory("note-6", false, true),
                hashHex + ".dat"), png);
        CeNoteFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", "note-6"));

        // the page asks for the resource url it is given (content:) under the client's http scheme
        android.webkit.WebView page = fragment.composer.webView;
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        // noteResourceUri builds a content: URI for the resource; swapping its scheme for the
        // client's http prefix gives the URL the page requests.
        String url = com.evernote.eninkcontrol.EInkGlHelper.noteResourceUri(account.getUserId(), false, "note-6", hashHex)
                .toString().replace("content:", "http://androidrescontent");
        // The client answers the request itself, and its response must carry the PNG mime type and
        // the file's bytes.
        android.webkit.WebResourceResponse image = client.shouldInterceptRequest(page, url);
        assertEquals("image/png", image.getMimeType());
        try (java.io.InputStream data = image.getData()) {
            org.junit.Assert.assertArrayEquals(png, data.readAllBytes());
        }

        // only the editor's own (file) pages load in it
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/"));
        assertFalse(client.shouldOverrideUrlLoading(page, "file:///android_asset/ce/uno/index.html"));

        // a crashed renderer: the composer gets a new web view with its own client
        assertTrue(client.onRenderProcessGone(page, new android.webkit.RenderProcessGoneDetail() {
            @Override public boolean didCrash() { return true; }
            @Override public int rendererPriorityAtExit() { return 0; }
        }));
        // Drains the main looper so that any replacement of the web view posted by the client
        // takes place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // The composer now holds a different web view as its direct child.
        assertTrue(fragment.composer.webView != page && fragment.composer.webView.getParent() == fragment.composer);
        assertTrue(shadowOf(fragment.composer.webView).getWebViewClient() instanceof
                com.evernote.note.composer.richtext.script.CeWebViewClient);
    }

    @Test
    public void theMenusShareOpensTheShareDialogForTheNote() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4908);
        com.evernote.account.UserPhone phone = new com.evernote.account.UserPhone();
        phone.setPhoneNumber("5550100"); // the share dialog opens for an account with a bound phone
        account.getSessionInfo().setBindedMobile(phone);
        storeNote(account, "note-8", account.getNotebookUtil().createUniqueNotebook("Baking", false).guid, "Bread",
                "<en-note><div>Flour</div></en-note>");
        CeNoteFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", "note-8"));
        // Waits, as in the earlier test, until the stored title has loaded, so the note is in
        // place before the menu is used.
        for (int i = 0; i < 1500 && fragment.titleEditText.getText().length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.view.MenuItem share = fragment.optionsMenu.findItem(R.id.note_view_share);
        assertTrue(share.isVisible() && share.isEnabled());
        // the note was saved before: the item opens the dialog at once
        assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, share));
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog must be a ShareNoteDialog, or the cast fails the test.
        com.obnevio.share.dialog.ShareNoteDialog dialog = (com.obnevio.share.dialog.ShareNoteDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("note-8", dialog.getNoteGuid());
        assertEquals("Bread", dialog.getShareText());
    }

    @Test
    public void theShareDialogsTextExportReachesTheOpenNote() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4903);
        CeNoteFragment fragment = open(QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(),
                new Intent(), QuickNoteSkittle.TEXT, false, null, null));
        // ShareNoteDialog's "import txt" item
        LocalBroadcastManager.getInstance(fragment.mActivity).sendBroadcast(new Intent("com.obnevio.voicenote.action.NOTE_TO_TXT"));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.ProgressDialog converting = (android.app.ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog shows the conversion string.
        assertEquals(fragment.getString(R.string.note_to_pdf_conversion), shadowOf(converting).getMessage().toString());
        // the editor hands over no text here, so the conversion ends without a file and closes its dialog
        for (int i = 0; i < 1500 && converting.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(converting.isShowing());
    }

    @Test
    public void theShareDialogsAudioExportSharesTheRecordingChosenAmongTheNotesTwo() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4907);
        String enml = "<en-note>";
        // Builds two audio resources. Recording i has a hash whose last byte is i, a file name of
        // the form talk<i>.amr, and a one-byte file holding i, so the bytes shared later show
        // which one was picked.
        for (int i = 1; i <= 2; i++) {
            byte[] hash = new byte[16];
            hash[15] = (byte) i;
            enml += "<en-media hash=\"" + String.format("%032x", i) + "\" type=\"audio/amr\"/>";
            // the recording's row and file, as a sync stores them
            ContentValues row = new ContentValues();
            row.put("guid", "res-7" + i);
            row.put("note_guid", "note-7");
            row.put("mime", "audio/amr");
            row.put("filename", "talk" + i + ".amr");
            row.put("hash", hash);
            row.put("usn", 1);
            row.put("cached", 1);
            row.put("dirty", 0);
            row.put("has_recognition", 0);
            row.put("reco_cached", 0);
            account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, row);
            java.nio.file.Files.write(java.nio.file.Paths.get(account.getLinkedNoteProvider().getNoteDirectory("note-7", false, true),
                    String.format("%032x", i) + ".dat"), new byte[]{(byte) i});
        }
        // The note row is stored after both resources and closes the ENML with its end tag.
        storeNote(account, "note-7", account.getNotebookUtil().createUniqueNotebook("Talks", false).guid, "Talks", enml + "</en-note>");
        CeNoteFragment fragment = open(new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class)
                .putExtra("NOTE_GUID", "note-7"));
        // ShareNoteDialog's "audio" item: the note has two recordings, so the user picks one
        LocalBroadcastManager.getInstance(fragment.mActivity).sendBroadcast(new Intent("com.obnevio.voicenote.action.NOTE_TO_voice"));
        shadowOf(Looper.getMainLooper()).idle();
        com.evernote.ui.ExportAudioChooseDialog chooser = (com.evernote.ui.ExportAudioChooseDialog) ShadowDialog.getLatestDialog();
        android.widget.RadioGroup choices = chooser.findViewById(R.id.choose_voice_layout);
        // The second choice in the group is the second recording, talk2.amr.
        assertEquals("talk2.amr", ((android.widget.TextView) choices.getChildAt(1)).getText().toString());
        // RadioGroup.check takes a view id, so this checks the button whose id is 1.
        choices.check(1);
        chooser.findViewById(R.id.export_audio_export).performClick();
        // The export button dismisses the chooser.
        assertFalse(chooser.isShowing());
        // the chosen recording is copied off the main thread, then offered to the apps that take it
        for (int i = 0; i < 1500 && shadowOf(fragment.mActivity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The started intent wraps the ACTION_SEND intent under EXTRA_INTENT, and the shared
        // stream is read from that inner intent.
        Intent send = shadowOf(fragment.mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        try (java.io.InputStream shared = fragment.mActivity.getContentResolver()
                .openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The shared stream holds the byte 2, which is the second recording's file, so the
            // chosen one was exported.
            org.junit.Assert.assertArrayEquals(new byte[]{2}, shared.readAllBytes());
        }
    }

    @Test
    public void theCheckIconSavesANewNoteWithItsTitleAndTheEditorsContent() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4904);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid;
        // Makes this notebook the default, so the saved row is found only if the new note went
        // into it.
        account.getSessionInfo().setDefaultNotebookGuid(notebook);
        CeNoteFragment fragment = open(QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(),
                new Intent(), QuickNoteSkittle.TEXT, false, null, null));
        // the new note's draft is made off the main thread
        for (int i = 0; i < 1500 && fragment.draft == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String guid = fragment.draft.getNoteGuid();
        String enml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Milk</div></en-note>";
        // A one-element array, so the done lambda can hand the title it read back to the test.
        String[] title = new String[1];
        playEditorPage(fragment.composer, enml, () -> {
            fragment.titleEditText.requestFocus();
            fragment.titleEditText.setText("Groceries");
            shadowOf(fragment.mActivity).clickMenuItem(android.R.id.home);
        }, () -> {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProviderUris.Notes.notes,
                    new String[]{"title"}, "guid=? AND notebook_guid=?", new String[]{guid, notebook}, null)) {
                // A missing cursor or no matching row leaves title[0] null, which keeps the loop
                // waiting.
                title[0] = row != null && row.moveToFirst() ? row.getString(0) : null;
            }
            return title[0] != null;
        });
        assertEquals("Groceries", title[0]);
        // The editor's ENML is saved as content.enml in the note's draft directory, byte for byte
        // as the page sent it, XML declaration included.
        File content = new File(account.getLinkedNoteProvider().getDraftDirectory(guid, false, false), "content.enml");
        assertEquals(enml, new String(java.nio.file.Files.readAllBytes(content.toPath()), "UTF-8"));
        // the check icon saved and stays in the note
        assertFalse(fragment.mActivity.isFinishing());
    }

    /**
     * Plays the editor's page, which no script runs here, while the action runs and until done:
     * it answers the composer through the bridge that the composer registered with its web view, as
     * the page does, sending enml for each ENML query.
     */
    public static void playEditorPage(RichTextComposerCe composer, String enml, Runnable action,
                                      BooleanSupplier done) throws InterruptedException {
        // The bridge comes from the web view's JavaScript interfaces under the "noteEditor" name
        // and must be the composer's own editorBridge, with the editor's asset page loaded.
        NoteEditorBridge page = (NoteEditorBridge) shadowOf(composer.webView).getJavascriptInterface("noteEditor");
        assertEquals(composer.editorBridge, page);
        assertEquals("file:///android_asset/ce/uno/index.html", shadowOf(composer.webView).getLastLoadedUrl());
        // Reports the page ready once before the action, so the composer treats the page as
        // loaded.
        page.onReady();
        action.run();
        // Captures the numeric request id in a script that calls noteEditor.sendData; the reply is
        // sent back under the same id.
        Pattern query = Pattern.compile("noteEditor\\.sendData\\((\\d+),");
        String lastScript = null;
        // Runs for at most 1500 rounds of 20 ms, about 30 seconds. Each round drains the main
        // looper and then checks the last evaluated script; it returns without failing when time
        // runs out, so callers check the outcome themselves.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            String script = shadowOf(composer.webView).getLastEvaluatedJavascript();
            // Compares by reference, so a script counts as new when it is a different string
            // object from the last one handled.
            if (script != null && script != lastScript) {
                lastScript = script;
                Matcher m = query.matcher(script);
                if (m.find()) {
                    // Answers the query with the given text for its id; when a script has no such
                    // call, only the ready signal is sent.
                    page.sendData(Integer.parseInt(m.group(1)), enml);
                }
                // Signals ready after every new script, so the composer can go on with its next
                // step.
                page.onReady();
            }
        }
    }

    @Test
    public void theComposersMenuIsTheScreensMenuAndItsNoteStatsShowTheStats() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4904);
        CeNoteFragment fragment = open(QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(),
                new Intent(), QuickNoteSkittle.TEXT, false, null, null));
        // Drains the main looper so the options menu is built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(fragment.mActivity).getOptionsMenu();
        // The activity's options menu is the same object the fragment keeps, which shows the
        // composer's menu is the screen's menu.
        assertEquals(menu, fragment.optionsMenu);
        // the editor's prepareMenuItem always hides the task export and the summary
        assertFalse(menu.findItem(R.id.export_note_to_et).isVisible());
        assertFalse(menu.findItem(R.id.create_summary).isVisible());
        android.view.MenuItem stats = menu.findItem(R.id.note_stats);
        assertTrue(stats.isVisible());
        // a tap on the item, as the window hands it to the screen and on to its fragment; the page counts
        playEditorPage(fragment.composer, "{\"charsWithSpaces\":4}",
                () -> assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, stats)),
                () -> Integer.valueOf(3438).equals(fragment.mActivity.mCurrentDialog));
        // the stats dialog (3438) is built by the editor and shown
        assertEquals(Integer.valueOf(3438), fragment.mActivity.mCurrentDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMenusSearchInNoteOpensTheFindBar() {
        AccountInfoPreferenceFragmentTest.signIn(4905);
        CeNoteFragment fragment = open(QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(),
                new Intent(), QuickNoteSkittle.TEXT, false, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.MenuItem search = fragment.optionsMenu.findItem(R.id.search_in_note);
        assertTrue(search.isVisible());
        // Selecting the item expands its action view, which is the find bar.
        assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, search));
        // find mode: the item's find bar is expanded in the screen's action bar
        assertTrue(search.isActionViewExpanded());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backLeavesTheNoteAfterASearchInIt() {
        AccountInfoPreferenceFragmentTest.signIn(4906);
        CeNoteFragment fragment = open(QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(),
                new Intent(), QuickNoteSkittle.TEXT, false, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.MenuItem search = fragment.optionsMenu.findItem(R.id.search_in_note);
        assertTrue(fragment.mActivity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, search));
        // the user steps to the next match, then goes back: the find bar closes, and back goes on to leave
        search.getActionView().findViewById(R.id.down).performClick();
        android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
        // The first back is consumed and closes the find bar.
        assertTrue(fragment.onKeyDown(back.getKeyCode(), back));
        assertFalse(search.isActionViewExpanded());
        // Counts the backs the fragment still consumes, stopping at 3. The test passes only if one
        // of them goes unconsumed, so the screen can leave; a fragment that kept consuming back
        // would reach 3 and fail.
        int consumed = 0;
        while (consumed < 3 && fragment.onKeyDown(back.getKeyCode(), back)) {
            consumed++;
        }
        assertTrue("back stays in the note", consumed < 3);
    }
}
