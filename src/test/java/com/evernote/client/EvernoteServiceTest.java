/*
 * Tests work queued for EvernoteService. Each intent is enqueued through the platform
 * JobScheduler, found as a pending job for the service, then handled either directly through
 * onHandleWork or through the QueuedWork shadow's runLastOnEvernoteService. The tests cover
 * sign-out, a tag edit, a note's location and an attachment export, and check the results through
 * broadcasts, the note provider's tables, toasts and MediaStore inserts. Each test signs in its
 * own account id after setUp resets the static component and the queued programs.
 */
package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.evernote.location.Address;
import com.evernote.location.LocationHelper;
import com.evernote.location.Position;
import com.obnevio.voicenote.R;

import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account service, sent the sign-out that the account screen queues. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    public void signOutIsQueuedThenDropsTheAccountAndTellsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5201);
        // The service must be declared in the manifest Robolectric reads, or enqueueing has no
        // component to target.
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, EvernoteService.class), 0));

        // as AccountInformationActivity.logOut() hands it on
        Intent signOut = new Intent("com.obnevio.voicenote.action.LOG_OUT");
        // The account goes into the intent so the service knows which one to sign out.
        AppLocator.accountManager().putAccountToIntent(signOut, account);
        EvernoteService.enqueueIntent(signOut);
        // This is the job id under which enqueueing schedules the service's work; finding it
        // proves the intent was queued.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000001);
        assertEquals(EvernoteService.class.getName(), job.getService().getClassName());

        // setupService creates the service, and onHandleWork runs the sign-out on the test thread.
        Robolectric.setupService(EvernoteService.class).onHandleWork(signOut);

        assertNull(AppLocator.accountManager().getAccountForId(5201));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the done action, carrying 5201 in "userid"; the default 0
        // would mean the extra is missing.
        Intent done = sent.get(sent.size() - 1);
        assertEquals(EvernoteService.ACTION_LOGOUT_DONE, done.getAction());
        assertEquals(5201, done.getIntExtra("userid", 0));
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void tagsSavedInTheTagEditorAreWrittenToTheNoteForTheNextSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5202);
        ContentResolver resolver = app.getContentResolver();
        // The tag row is clean (dirty 0), and so is the note row below, so dirty = 1 at the end
        // shows the edit marked them.
        ContentValues tag = new ContentValues();
        tag.put("guid", "tag-trip");
        tag.put("name", "Trip");
        tag.put("usn", 3);
        tag.put("dirty", 0);
        resolver.insert(NoteProviderUris.Tags.tags, tag);
        ContentValues note = new ContentValues();
        note.put("guid", "note-t");
        note.put("notebook_guid", "nb-1");
        note.put("title", "Packing");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 4);
        note.put("cached", 1);
        note.put("dirty", 0);
        resolver.insert(NoteProviderUris.Notes.notes, note);
        ContentValues tagged = new ContentValues();
        tagged.put("note_guid", "note-t");
        tagged.put("tag_guid", "tag-trip");
        resolver.insert(NoteProviderUris.NoteTags.noteTags, tagged);

        // as the tag editor saves the note's tags: "Trip" taken off, a new "Work" put on
        account.getTagHelper().updateNoteTags(app, "note-t", new ArrayList<>(Arrays.asList("Trip")),
                new ArrayList<>(Arrays.asList("Work")), null);
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2147000001);
        assertEquals(EvernoteService.class.getName(), job.getService().getClassName());
        QueuedWork.runLastOnEvernoteService();

        List<String> names = new ArrayList<>();
        // The note's "tags" sub-URI lists its tag names, and only Work may remain.
        try (Cursor c = resolver.query(Uri.withAppendedPath(NoteProviderUris.Notes.uri, "note-t/tags"), new String[]{"name"}, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        assertEquals("[Work]", names.toString());
        try (Cursor c = resolver.query(NoteProviderUris.Notes.notes, new String[]{"dirty"}, "guid=?", new String[]{"note-t"}, null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        // The newly made Work tag is dirty too, so the next sync sends it along with the note.
        try (Cursor c = resolver.query(NoteProviderUris.Tags.tags, new String[]{"dirty"}, "name=?", new String[]{"Work"}, null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void aNotesPlaceIsWrittenToItForTheNextSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5203);
        addNote(app.getContentResolver(), "note-p");

        // Position is latitude then longitude, and the address is city, region and country; only
        // city and country are read back.
        LocationHelper.sendLocationUpdate(account, "note-p", false, new Position(48.85, 2.35), new Address("Paris", "IDF", "France"));
        QueuedWork.runLastOnEvernoteService();

        try (Cursor c = app.getContentResolver().query(NoteProviderUris.Notes.notes, new String[]{"latitude", "longitude", "city", "country", "dirty"},
                "guid=?", new String[]{"note-p"}, null)) {
            assertEquals(true, c.moveToFirst());
            assertEquals(48.85, c.getDouble(0), 1e-9);
            assertEquals(2.35, c.getDouble(1), 1e-9);
            assertEquals("Paris", c.getString(2));
            assertEquals("France", c.getString(3));
            assertEquals(1, c.getInt(4));
        }
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void anExportedAttachmentIsSavedToTheDownloadsUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5204);
        addNote(app.getContentResolver(), "note-e");
        // The resource row goes straight into the account's resources table; its length 4 matches
        // the four bytes of "%PDF" written next.
        ContentValues resource = new ContentValues();
        resource.put("guid", "res-e");
        resource.put("note_guid", "note-e");
        resource.put("mime", "application/pdf");
        resource.put("filename", "plan.pdf");
        resource.put("hash", new byte[16]);
        resource.put("usn", 0);
        resource.put("cached", 1);
        resource.put("dirty", 0);
        resource.put("length", 4);
        resource.put("has_recognition", 0);
        resource.put("reco_cached", 0);
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, resource);
        // The bytes are written through the provider's data sub-URI of the resource, so the export
        // reads them from there.
        Uri data = Uri.withAppendedPath(NoteProviderUris.Resources.resources, "res-e/data");
        try (OutputStream out = app.getContentResolver().openOutputStream(data)) {
            out.write("%PDF".getBytes());
        }

        // as the attachment screen hands it on once storage may be written
        EvernoteService.enqueueNonNullIntent(EvernoteService.buildExportIntent(account, new String[]{"res-e"}, null, true, null));
        QueuedWork.runLastOnEvernoteService();
        // Runs what the export posted to the main looper before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.export_success), ShadowToast.getTextOfLatestToast());
        List<String> saved = new ArrayList<>();
        // The shadow resolver records each insert; the export must have inserted a Downloads row
        // named after the resource's filename.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            saved.add(insert.getContentValues().getAsString(MediaStore.Downloads.DISPLAY_NAME));
        }
        assertTrue(saved.toString(), saved.contains("plan.pdf"));
    }

    /**
     * Inserts an active, cached and clean note row in notebook "nb-1", so any later dirty flag
     * comes from the code under test.
     */
    private static void addNote(ContentResolver resolver, String guid) {
        ContentValues note = new ContentValues();
        note.put("guid", guid);
        note.put("notebook_guid", "nb-1");
        note.put("title", "Trip");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 4);
        note.put("cached", 1);
        note.put("dirty", 0);
        resolver.insert(NoteProviderUris.Notes.notes, note);
    }
}
