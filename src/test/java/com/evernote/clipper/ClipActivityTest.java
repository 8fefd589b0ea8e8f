/*
 * Drives ClipActivity under Robolectric with the intents it receives: a re-clip of a stored note,
 * a plain text share, a link share whose save item is clicked, and system intent resolution. Each
 * test except the last signs in an account of its own through the shared helper, on a component
 * reset before every test. The tests then check the saved note, the activities started, the
 * dialogs shown, or whether the screen is finishing. The re-clip test polls the note's ENML file
 * because that save runs on another thread.
 */
package com.evernote.clipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Clipping a note's page again, as the note view's re-clip menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClipActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each sign-in builds on a newly reset AppLocator component and
        // not on the previous test's.
        AppLocator.resetComponent();
    }

    @Test
    public void aReclipTurnsTheNoteIntoAPendingWebClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6202);
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Reading", false);
        // The row is inserted straight through the provider with no content_class, so the later
        // WEB_CLIP check shows that the re-clip set it. Its source_url matches the link the intent
        // carries.
        ContentValues values = new ContentValues();
        values.put("guid", "page-1");
        values.put("notebook_guid", notebook.guid);
        values.put("title", "A recipe");
        values.put("source_url", "https://example.com/recipe");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 3);
        values.put("cached", 1);
        values.put("dirty", 0);
        app.getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        // The file is written at the path returned with the third flag true. The loop below reads
        // the path returned with that flag false.
        File content = new File(account.getLinkedNoteProvider().getEnmlPath("page-1", false, true, false));
        Files.write(content.toPath(), "<en-note><div>Half a page</div></en-note>".getBytes(StandardCharsets.UTF_8));

        // NoteViewFragment.startClipper, from the re-clip menu's "bad article" item
        Intent reclip = new Intent(app, ClipActivity.class).setAction(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_SUBJECT, "A recipe")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/recipe")
                .putExtra("NOTE_GUID", "page-1")
                .putExtra("IS_LINKED", false)
                .putExtra("REASON", "reclip_bad");
        // setup() runs the activity through create, start and resume, but the clip's save is not
        // finished when it returns.
        Robolectric.buildActivity(ClipActivity.class, reclip).setup();

        // the clip is saved on its own thread
        String pending = app.getString(R.string.clip_pending);
        // Starts empty so the loop runs at least once. It allows up to 1500 passes of 20 ms, about
        // 30 seconds, and stops as soon as the pending text appears.
        String enml = "";
        for (int i = 0; i < 1500 && !enml.contains(pending); i++) {
            Thread.sleep(20);
            // Idling the main looper on each pass lets work posted by the saving thread run.
            shadowOf(Looper.getMainLooper()).idle();
            // A failed read is not fatal: the next pass simply tries again.
            try {
                enml = new String(Files.readAllBytes(new File(account.getLinkedNoteProvider()
                        .getEnmlPath("page-1", false, false, false)).toPath()), StandardCharsets.UTF_8);
            } catch (java.io.IOException savingNow) {
                // the draft's file is being moved into place
            }
        }
        // The ENML is the failure message, so a timeout shows what was actually saved.
        assertTrue(enml, enml.contains(pending));
        try (Cursor note = app.getContentResolver().query(NoteProviderUris.Notes.notes,
                new String[]{"content_class", "source_url"}, "guid=?", new String[]{"page-1"}, null)) {
            assertTrue(note.moveToFirst());
            // The content class was absent at insert, so this value comes from the re-clip.
            assertEquals(ContentClass.WEB_CLIP.getValue(), note.getString(0));
            assertEquals("https://example.com/recipe", note.getString(1));
        }
    }

    @Test
    public void aSharedPlainTextOpensANewNoteHoldingIt() {
        AccountInfoPreferenceFragmentTest.signIn(6203);
        // The shared text holds no link, unlike the later tests' shares.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Buy bread and butter");
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, share).setup().get();
        // The new-note screen is started for a result, and the clipper waits for that result
        // before finishing.
        org.robolectric.shadows.ShadowActivity.IntentForResult newNote = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(com.evernote.note.composer.NewNoteAloneActivity.class.getName(), newNote.intent.getComponent().getClassName());
        assertEquals("Buy bread and butter", newNote.intent.getStringExtra(Intent.EXTRA_TEXT));
        // the new-note screen's return closes the clipper
        shadowOf(clip).receiveResult(newNote.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(clip.isFinishing());
    }

    @Test
    public void theSavingDialogGoesWithTheClipMenu() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6204);
        // Unlike the 6205 test, this account gets a default notebook before the share.
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Reading", false).guid);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Read https://example.com/a");
        org.robolectric.android.controller.ActivityController<ClipActivity> clip = Robolectric.buildActivity(ClipActivity.class, share).setup();
        // The root view of the first fragment is the clip menu; the test clicks its last child as
        // the save item.
        android.view.ViewGroup menu = (android.view.ViewGroup) clip.get().getSupportFragmentManager().getFragments().get(0).getView();

        menu.getChildAt(menu.getChildCount() - 1).performClick();
        // get() throws if no ProgressDialog was shown, which fails the test at this point.
        android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.ProgressDialog).findFirst().get();
        assertTrue(progress.isShowing());
        // Taking the activity through pause, stop and destroy must dismiss the dialog; otherwise
        // it would still be showing below.
        clip.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void aLinkSharedFromAPersonalAccountWithNoDefaultNotebookOpensTheClipMenu() {
        AccountInfoPreferenceFragmentTest.signIn(6205);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://example.com/recipe");
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, share).setup().get();

        // no business notebook is asked for: the clip menu shows, with the account's default notebook to come
        assertEquals(null, shadowOf(clip).getNextStartedActivity());
        assertTrue(clip.getSupportFragmentManager().getFragments().get(0) instanceof com.evernote.note.composer.QuickSendFragment);
        assertFalse(clip.isFinishing());
    }

    @Test
    public void aSharedLinkGoesToTheClipper() {
        // ClipActivity reads a text share's link (EXTRA_TEXT), so the system hands such shares to it
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://example.com/recipe");
        // Resolution uses the manifest's intent filters as Robolectric loads them, so this test
        // needs no sign-in.
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0);
        assertEquals(ClipActivity.class.getName(), target.activityInfo.name);
    }
}
