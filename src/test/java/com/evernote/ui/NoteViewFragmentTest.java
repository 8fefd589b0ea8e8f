package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.client.SyncEvent;
import com.evernote.client.SyncService;
import com.evernote.enml.validator.EnmlRepairDialog;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The older note view: the note screen where the editor is not the web one (right-to-left layouts, as Hebrew's). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "he-ldrtl")
public class NoteViewFragmentTest {

    /** The note's content as the provider renders it to HTML, which the web view loads. */
    private static final String CONTENT = NoteProviderUris.Notes.buildNoteContentUri(4911, "note-v1", null, false, false, false).toString();

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aNoteOfTheSearchOpensInTheNoteView() throws Exception {
        NoteViewFragment fragment = (NoteViewFragment) openNote().getMainFragment();
        assertEquals("note-v1", fragment.getNoteGuid());
        // its layout, with the note's header, and the title view in its action bar view
        ViewGroup header = fragment.getView().findViewById(R.id.note_header_container);
        assertTrue(header.getChildAt(0) instanceof NoteHeaderView);
        TextView title = fragment.getCustomActionBarView().findViewById(R.id.title);
        // its handler loaded the note (107, 101, 102 off the main thread): the title, and the content in the web view
        assertEquals("Packing list", title.getText().toString());
        assertTrue(title.isShown()); // in the screen's toolbar
        assertEquals(CONTENT, shadowOf(fragment.webView).getLastLoadedUrl());
        try (java.io.InputStream page = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(CONTENT))) {
            String html = new String(page.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(html, html.contains("Socks"));
        }
        // the header shows the note's notebook, from the note's row
        assertEquals("Trips", ((NoteHeaderView) header.getChildAt(0)).getNotebookNameView().getText().toString());
        // a note of the user's own notebook: the header's shared-note row stays hidden
        assertEquals(View.GONE, header.findViewById(R.id.shared_note).getVisibility());
        // loaded without error and with no recording playing: no reload button, no player
        assertFalse(fragment.getView().findViewById(R.id.note_loading_btn_reload).isShown());
        assertFalse(fragment.getView().findViewById(R.id.audio_player).isShown());
    }

    @Test
    public void theEditButtonOpensTheNoteInTheComposer() throws Exception {
        DrawerNoteViewActivity activity = openNote();
        NoteViewFragment fragment = (NoteViewFragment) activity.getMainFragment();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the opening started
        }
        fragment.editSkittle.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("note-v1", edit.getStringExtra("note_guid"));
        assertTrue(edit.getBooleanExtra("force_edit", false));
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void tagsFromTheTagEditorAreSavedToTheOpenNote() throws Exception {
        ServiceQueues.forgetEarlierPrograms(); // else the work goes to an earlier test's job scheduler
        NoteViewFragment fragment = (NoteViewFragment) openNote().getMainFragment();
        for (int i = 0; i < 1500 && fragment.noteHeader.noteTitle == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Packing list", fragment.noteHeader.noteTitle); // its row's title, as the header's share lookup reads it
        // the tag editor's answer to request 1
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putStringArrayListExtra("TAGS", new ArrayList<>(Arrays.asList("Travel"))));
        Intent work = QueuedWork.INTENTS.get(QueuedWork.INTENTS.size() - 1);
        assertEquals(EvernoteService.ACTION_UPDATE_NOTE_TAGS, work.getAction());
        assertEquals("note-v1", work.getStringExtra("guid"));
        assertEquals("[Travel]", work.getStringArrayListExtra("new_tag_list").toString());
    }

    @Test
    public void theMenuOpensTheNotesSlideshowAndTheSettings() throws Exception {
        DrawerNoteViewActivity activity = openNote("image/png"); // the slideshow item shows for a note with an image
        NoteViewFragment fragment = (NoteViewFragment) activity.getMainFragment();
        fragment.webView.getWebViewClient().onPageFinished(fragment.webView, CONTENT); // and is enabled once the page is shown
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the opening started
        }
        clickMenuItem(activity, R.id.slideshow);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("note-v1", gallery.getStringExtra("GUID"));
        assertEquals("Packing list", gallery.getStringExtra("EXTRA_NOTE_TITLE"));
        clickMenuItem(activity, R.id.settings);
        assertEquals(EvernotePreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSyncedNewTitleReloadsTheOpenNote() throws Exception {
        NoteViewFragment fragment = (NoteViewFragment) openNote().getMainFragment();
        AbstractAccount account = fragment.getAccount();
        // the web view's engine ends the page it was given (Robolectric's runs none)
        fragment.webView.getWebViewClient().onPageFinished(fragment.webView, CONTENT);
        // the sync stores the note's new title and usn, then tells that its content is done, as FileHelper does
        ContentValues row = new ContentValues();
        row.put("title", "Beach list");
        row.put("usn", 7);
        account.getDatabase().getWritableDatabase().update("notes", row, "guid=?", new String[]{"note-v1"});
        SyncService.postSyncEvent(new SyncEvent.ContentDone(account, "note-v1", 7, 1, 1, "Beach list", null, null, null, 1), true);
        TextView title = fragment.getCustomActionBarView().findViewById(R.id.title);
        for (int i = 0; i < 1500 && !"Beach list".contentEquals(title.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Beach list", title.getText().toString());
    }

    /** Taps an item of the note view's own inflated toolbar menu, which must hold it shown. */
    static void clickMenuItem(DrawerNoteViewActivity activity, int id) {
        Menu menu = ((NoteViewFragment) activity.getMainFragment()).getToolbar().getMenu();
        assertTrue(menu.findItem(id) != null && menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    private static DrawerNoteViewActivity openNote() throws Exception {
        return openNote(null);
    }

    private static DrawerNoteViewActivity openNote(String mime) throws Exception {
        return awaitContent(openNoteScreen(mime)).get();
    }

    /** Opens a stored note (with a resource of that mime, if any) as SearchItemClickListener opens a note suggestion. */
    private static ActivityController<DrawerNoteViewActivity> openNoteScreen(String mime) throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4911);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        CeNoteFragmentTest.storeNote(account, "note-v1", notebook, "Packing list", "<en-note><div>Socks</div></en-note>");
        if (mime != null) {
            addResource(account, mime);
        }
        Intent intent = new Intent().putExtra("GUID", "note-v1").putExtra("NOTEBOOK_GUID", notebook)
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getNoteActivity());
        assertEquals(DrawerNoteViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DrawerNoteViewActivity.class, intent).setup();
    }

    /** Waits until the screen's note view has loaded the note's content. */
    private static ActivityController<DrawerNoteViewActivity> awaitContent(ActivityController<DrawerNoteViewActivity> screen) throws Exception {
        NoteViewFragment fragment = (NoteViewFragment) screen.get().getMainFragment();
        for (int i = 0; i < 1500 && (fragment.webView == null || !CONTENT.equals(shadowOf(fragment.webView).getLastLoadedUrl())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return screen;
    }

    @Test
    public void theNoteStaysShownWhenTheScreenIsMadeAnewFromItsSavedState() throws Exception {
        // as a turn of the device does: the screen saves its state and is made anew from it
        DrawerNoteViewActivity turned = awaitContent(awaitContent(openNoteScreen(null)).recreate()).get();
        NoteViewFragment fragment = (NoteViewFragment) turned.getMainFragment();
        assertEquals("note-v1", fragment.getNoteGuid());
        assertEquals(CONTENT, shadowOf(fragment.webView).getLastLoadedUrl());
    }

    @Test
    public void theMenusDeleteAsksThroughDialog303ThenTrashesTheNoteAndCloses() throws Exception {
        DrawerNoteViewActivity activity = openNote();
        AbstractAccount account = ((NoteViewFragment) activity.getMainFragment()).getAccount();
        clickMenuItem(activity, R.id.delete);
        ((android.app.AlertDialog) activity.getDialogById(303)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
        assertTrue(activity.isFinishing());
        try (android.database.Cursor c = account.getDatabase().getReadableDatabase().rawQuery(
                "SELECT guid FROM notes WHERE guid='note-v1' AND is_active=0 AND dirty=1", null)) {
            assertEquals(1, c.getCount()); // in the trash, to be sent up by the next sync
        }
    }

    @Test
    public void theMenusSearchOpensTheSearchScreen() throws Exception {
        DrawerNoteViewActivity activity = openNote();
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the opening started
        }
        clickMenuItem(activity, R.id.search);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedAttachmentLinkOpensTheAttachmentInAViewerOfItsType() throws Exception {
        DrawerNoteViewActivity activity = openNote();
        NoteViewFragment fragment = (NoteViewFragment) activity.getMainFragment();
        AbstractAccount account = fragment.getAccount();
        String hashHex = addResource(account, "application/pdf");
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // what the opening started
        }
        // the page's link to the attachment, as the web view hands a tapped link to its client
        Uri pdf = com.evernote.eninkcontrol.EInkGlHelper.noteResourceUri(account.getUserId(), false, "note-v1", hashHex);
        assertTrue(shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, pdf.toString()));
        Intent view = null;
        for (int i = 0; i < 1500 && (view = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(pdf, view.getData());
        assertEquals("application/pdf", view.getType());
    }

    @Test
    public void aStoredNoteWithSyncFlagBit1ShowsTheEnmlRepairDialogWhoseLaterClosesTheNote() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4911);
        String notebook = account.getNotebookUtil().createUniqueNotebook("Trips", false).guid;
        CeNoteFragmentTest.storeNote(account, "note-v1", notebook, "Packing list", "<en-note><div>Socks</div></en-note>");
        ContentValues row = new ContentValues();
        row.put("state_mask", 1); // the flag that its content failed the ENML check
        account.getDatabase().getWritableDatabase().update("notes", row, "guid=?", new String[]{"note-v1"});
        Intent intent = new Intent().putExtra("GUID", "note-v1").putExtra("NOTEBOOK_GUID", notebook)
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getNoteActivity());
        DrawerNoteViewActivity activity = Robolectric.buildActivity(DrawerNoteViewActivity.class, intent).setup().get();
        for (int i = 0; i < 1500 && !(ShadowDialog.getLatestDialog() instanceof EnmlRepairDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Dialog repair = ShadowDialog.getLatestDialog();
        assertTrue(repair instanceof EnmlRepairDialog && repair.isShowing());
        // no draft of the note: nothing to revert to
        assertEquals(View.GONE, repair.findViewById(R.id.revert_to_last).getVisibility());
        repair.findViewById(R.id.later).performClick();
        assertFalse(repair.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** Stores a cached resource of the note, of that mime; gives its hash in hex. */
    private static String addResource(AbstractAccount account, String mime) throws Exception {
        byte[] hash = new byte[16];
        hash[15] = 9;
        ContentValues row = new ContentValues();
        row.put("guid", "res-v1");
        row.put("note_guid", "note-v1");
        row.put("mime", mime);
        row.put("hash", hash);
        row.put("usn", 1);
        row.put("cached", 1);
        row.put("dirty", 0);
        row.put("length", 4);
        row.put("has_recognition", 0);
        row.put("reco_cached", 0);
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, row);
        return String.format("%032x", 9);
    }
}
