/*
 * Drives new-note screens of the audio, super-note, attachment and camera kinds under Robolectric,
 * then checks what reaches the account's resources table, the note's ENML file and the composer's
 * attachment list. Before each test a paced sine-wave source is installed as the microphone, with
 * a sample counter that carries across reads, and it is removed after each test; one test swaps in
 * its own silent source. openNewNote signs in, gives the account a default notebook and waits for
 * the draft, so tests never touch a fragment that has no draft yet. waitFor polls a condition
 * while running the main looper, and resources reads rows back in insertion order, so the
 * assertions only run once the background save has landed.
 */
package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.function.BooleanSupplier;

import app.audio.transcribe.RealTimeAudioRecorder;
import app.audio.transcribe.RecordingPaths;
import app.core.QuickNoteLauncher;

/** Voice notes and attachments: the new-note entries record or attach, and the saved note holds the resource. */
@RunWith(RobolectricTestRunner.class)
public class CeNoteFragmentAudioTest {

    /**
     * Handed to CeNoteFragmentTest.playEditorPage as the content the editor page gives back; its
     * div text is what a saved note carries.
     */
    private static final String ENML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Talk</div></en-note>";

    /** Samples that the microphone gave so far: its tone goes on from one recording to the next. */
    private long sample;

    @Before
    public void microphone() {
        AppLocator.resetComponent();
        // the host's microphone: a 441 Hz tone, 16-bit mono at 16 kHz, delivered at its own pace
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Blocks for as long as the bytes would take at 32000 bytes a second (16000
                    // samples of 2 bytes). For example, a 3200-byte read sleeps 100 ms, so the
                    // recording file grows at the pace of real time.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    // If the thread is interrupted, the read reports zero bytes and leaves the
                    // buffer untouched.
                    return 0;
                }
                // Steps two bytes per sample. The i + 1 bound leaves a trailing odd byte
                // unwritten, although size is still returned in full.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // Example: sample 4 gives 8000 * sin(2π·441·4/16000) = 8000 * sin(0.6927) ≈
                    // 5109.6, which the cast truncates to 5109. An amplitude of 8000 keeps every
                    // value inside the short range.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 441 * sample / 16000.0));
                    // The low byte goes first and the high byte second: 5109 is 0x13F5, so it is
                    // written as 0xF5 and then 0x13.
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void unplug() {
        // Removing the provider means a later test class gets the default AudioRecord source, not
        // this tone.
        ShadowAudioRecord.clearSource();
    }

    /** A new note from the main screen's create entry of the skittle type, once its draft is made. */
    private static CeNoteFragment openNewNote(int userId, QuickNoteSkittle type) throws InterruptedException {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                type, false, null, null);
        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get().getMainFragment();
        // The draft is made off the main thread. Until it exists, the tests'
        // fragment.draft.getNoteGuid() would throw a NullPointerException.
        waitFor(() -> fragment.draft != null);
        return fragment;
    }

    /**
     * Polls at most 1500 times, 20 ms apart, which is about 30 s. On timeout it returns quietly,
     * so the caller's next assertion reports the failure. Each round idles the main looper, so
     * work that background threads posted there gets to run.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The note's resource rows as "mime length", in the order they were written. */
    private static java.util.List<String> resources(int userId, String guid) {
        // Each row is formatted as "mime length", for example "audio/wav 48044", so a single
        // assertEquals checks both the type and the size.
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (Cursor row = AppLocator.accountManager().getAccountForId(userId).getDatabase().getReadableDatabase()
                .query("resources", new String[]{"mime", "length"}, "note_guid=?", new String[]{guid}, null, null, "rowid")) {
            while (row.moveToNext()) {
                rows.add(row.getString(0) + " " + row.getLong(1));
            }
        } catch (java.io.IOException e) {
            // The database lookup declares IOException. It is rethrown unchecked because this
            // method is called from BooleanSupplier lambdas, which cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
        return rows;
    }

    /** Waits until the running recording has some seconds of sound in its file, then taps the panel's Done. */
    private static File recordAndFinish(CeNoteFragment fragment) throws InterruptedException {
        // Waits for both the recording flag and a file longer than 44 + 16000 bytes. At the
        // source's 32000 bytes a second, the 16000 part alone is half a second of samples.
        waitFor(() -> fragment.recording && new File(RecordingPaths.getInstance().getRecordingPath()).length() > 44 + 16000);
        File file = new File(RecordingPaths.getInstance().getRecordingPath());
        assertTrue(file.length() > 44 + 16000);
        // ivStart is tapped only after the length check, so the recording that is finished already
        // holds at least that much sound.
        fragment.getView().findViewById(R.id.ivStart).performClick();
        return file;
    }

    @Test
    public void theAudioEntryRecordsFinishesAndSavesTheNoteWithItsRecording() throws Exception {
        // Permission is granted before the screen opens, so the audio entry starts recording
        // without asking; aRefusedVoicePermissionStartsNoRecording covers the other case.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CeNoteFragment fragment = openNewNote(4951, QuickNoteSkittle.AUDIO);
        String guid = fragment.draft.getNoteGuid();
        // the recorder shows over the editor and records
        waitFor(() -> fragment.recording);
        assertTrue(fragment.recording);
        // The panel is looked up once and kept, so the same view can be checked again after
        // finishing, when it must be hidden.
        android.view.View panel = fragment.getView().findViewById(R.id.volumeView);
        assertTrue(panel.isShown());
        // A one-element array lets the lambda hand the recorded file back to the test.
        File[] recorded = new File[1];
        // The recording is finished inside the page session, and the session ends once any
        // resource row exists for the note's guid.
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            try {
                recorded[0] = recordAndFinish(fragment);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, () -> !resources(4951, guid).isEmpty());
        // Expects exactly one resource, of type audio/wav, whose stored length equals the
        // recording file's size on disk.
        assertEquals(java.util.Collections.singletonList("audio/wav " + recorded[0].length()), resources(4951, guid));
        assertFalse(fragment.recording);
        assertFalse(panel.isShown());
    }

    @Test
    public void eachRecordingOfASuperNoteAddsItsOwnResource() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The SUPER_NOTE entry must open a SuperNoteFragment; this is checked before the page's
        // JavaScript interface is fetched.
        CeNoteFragment fragment = openNewNote(4952, QuickNoteSkittle.SUPER_NOTE);
        assertTrue(fragment instanceof com.obnevio.supernote.note.SuperNoteFragment);
        String guid = fragment.draft.getNoteGuid();
        // This is the object registered under the name noteEditor. The test calls its event
        // handler directly, the way the page's script would.
        com.evernote.note.composer.richtext.script.NoteEditorBridge page = (com.evernote.note.composer.richtext.script.NoteEditorBridge)
                shadowOf(fragment.composer.webView).getJavascriptInterface("noteEditor");
        // The lengths array is indexed by round, and recording is an effectively final copy of i
        // for use in the lambdas.
        long[] lengths = new long[2];
        for (int i = 0; i < 2; i++) {
            int recording = i;
            // the block menu's audio item: the page asks the app to record
            CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
                // Returns true when the bridge handled startrecordaudio. That event must start a
                // fresh recording that recordAndFinish can wait on.
                assertTrue(page.handleJavascriptEvent("startrecordaudio", "{}"));
                try {
                    lengths[recording] = recordAndFinish(fragment).length();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }, () -> resources(4952, guid).size() > recording);
        }
        // Expects two separate audio/wav rows in recording order, each with its own file's length,
        // so the second recording did not replace the first.
        assertEquals(java.util.Arrays.asList("audio/wav " + lengths[0], "audio/wav " + lengths[1]), resources(4952, guid));
    }

    @Test
    public void theAttachmentEntrysFileChoiceAttachesThePickedFile() throws Exception {
        // No permission is granted, because the attachment entry's dialog and picker are exercised
        // without one.
        CeNoteFragment fragment = openNewNote(4953, QuickNoteSkittle.ATTACHMENT);
        String guid = fragment.draft.getNoteGuid();
        // the attachment dialog shows for the new note; its "file" row opens the system picker for any file
        com.evernote.ui.NoteAttachmentDialog dialog = (com.evernote.ui.NoteAttachmentDialog)
                fragment.mActivity.getSupportFragmentManager().findFragmentByTag("NoteAttachmentDialog");
        android.widget.ListView list = dialog.requireView().findViewById(R.id.attachment_type_lv);
        // Scans the adapter for the ATTACH_FILE row instead of assuming its position. If the row
        // is missing, getItem runs past the end and throws.
        int row = 0;
        while (list.getAdapter().getItem(row) != com.evernote.ui.NoteAttachmentDialog.AttachmentType.ATTACH_FILE) {
            row++;
        }
        list.performItemClick(null, row, 0);
        // getNextStartedActivityForResult removes the request from the shadow's queue, and
        // receiveResult later answers that same intent.
        Intent picker = shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.pdf");
        // A real file with known bytes in the cache directory; its length is compared with the
        // resource row at the end.
        java.nio.file.Files.write(picked.toPath(), "%PDF-1.4 minutes".getBytes("UTF-8"));
        shadowOf(fragment.mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the file is copied and shown in the note off the main thread; back saves the note with it
        waitFor(() -> !fragment.composer.getAttachments().isEmpty());
        // The attachment is listed as "minutes 1.pdf", not under the picked file's own name.
        assertEquals("minutes 1.pdf", fragment.composer.getAttachments().iterator().next().filename);
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            // Both the down and the up event are dispatched, as a key press arrives from the
            // window.
            fragment.mActivity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            fragment.mActivity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        }, () -> !resources(4953, guid).isEmpty());
        // The saved resource is application/pdf, with the picked file's byte length.
        assertEquals(java.util.Collections.singletonList("application/pdf " + picked.length()), resources(4953, guid));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.evernote.StartProgram.HostWebView.class)
    public void aRecordingIsReferencedInTheSavedNotesEnml() throws Exception {
        // the editor's page as its script runs: the app hands it the recording and reads its ENML back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CeNoteFragment fragment = openNewNote(4956, QuickNoteSkittle.AUDIO);
        String guid = fragment.draft.getNoteGuid();
        // Here the recording is finished outside playEditorPage, since the HostWebView shadow runs
        // the page itself.
        recordAndFinish(fragment);
        // The resource row must exist before back is pressed, because its hash is read next.
        waitFor(() -> !resources(4956, guid).isEmpty());
        fragment.mActivity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        fragment.mActivity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        AbstractAccount account = AppLocator.accountManager().getAccountForId(4956);
        String media;
        // The hash column is read as a blob; its hex form builds the en-media tag, of type
        // audio/wav, that the saved ENML must contain.
        try (Cursor row = account.getDatabase().getReadableDatabase().query("resources", new String[]{"hash"},
                "note_guid=?", new String[]{guid}, null, null, null)) {
            assertTrue(row.moveToFirst());
            media = "<en-media hash=\"" + com.evernote.render.EvernoteStoreUtils.toHexString(row.getBlob(0)) + "\" type=\"audio/wav\"/>";
        }
        // the note's ENML where it stands at each look (its draft's until the save moves it)
        boolean[] saved = {false};
        waitFor(() -> {
            try {
                // The path is resolved again on every poll, because which file it names changes
                // when the save moves the ENML from the draft.
                File enml = new File(account.getLinkedNoteProvider().getEnmlPath(guid, false, false, false));
                saved[0] = new String(java.nio.file.Files.readAllBytes(enml.toPath()), "UTF-8").contains(media);
            } catch (java.io.IOException e) {
                // A missing or unreadable file counts as not saved yet, and polling goes on.
                saved[0] = false;
            }
            return saved[0];
        });
        assertTrue(saved[0]);
    }

    @Test
    public void aRefusedVoicePermissionStartsNoRecording() throws Exception {
        // Denied before the screen opens, so the audio entry has to request the permission, and
        // the test can answer that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CeNoteFragment fragment = openNewNote(4954, QuickNoteSkittle.AUDIO);
        // the audio note asks for the microphone, and the user refuses
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(fragment.mActivity).getLastRequestedPermission();
        // The request must be for RECORD_AUDIO alone.
        assertEquals(java.util.Collections.singletonList(Manifest.permission.RECORD_AUDIO), java.util.Arrays.asList(request.requestedPermissions));
        // The refusal is delivered with the request's own code, as the system would hand it to the
        // activity.
        fragment.mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling runs whatever the refusal posted to the main thread before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.recording);
        assertNull(fragment.audioRecorder);
        // A null lookup means the volume panel was never added to the view tree, not merely
        // hidden.
        assertNull(fragment.getView().findViewById(R.id.volumeView));
    }

    @Test
    public void theCameraEntryAttachesThePhotoTheCameraTook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // each test has app folders of its own, while FileProvider keeps those it first saw in the process
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        CeNoteFragment fragment = openNewNote(4955, QuickNoteSkittle.CAMERA);
        // the camera is asked for a photo into a file that it may write
        Intent camera = shadowOf(fragment.mActivity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is handed a content URI as its output target.
        assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        // Writes three bytes into the file behind the fragment's photoUri, as the camera would,
        // then answers RESULT_OK with no data intent.
        java.nio.file.Files.write(new File(fragment.photoUri.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        shadowOf(fragment.mActivity).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> !fragment.composer.getAttachments().isEmpty());
        com.evernote.note.composer.Attachment photo = fragment.composer.getAttachments().iterator().next();
        assertEquals("image/jpeg", photo.mime);
        // The attachment is typed image/jpeg, and its length matches the three bytes written.
        assertEquals(3, photo.length);
    }

    @Test
    public void startingTheRecorderAgainWhileItRecordsReleasesTheFirstMicrophone() throws Exception {
        // each microphone the recorder opens, in the order it first reads from it
        java.util.List<android.media.AudioRecord> opened = new java.util.concurrent.CopyOnWriteArrayList<>();
        // This replaces the source installed before each test, for this test only; the teardown
        // still clears it.
        ShadowAudioRecord.setSourceProvider(record -> {
            // Only the first call for a given AudioRecord adds it, so each opened microphone is
            // counted once.
            if (!opened.contains(record)) {
                opened.add(record);
            }
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        Thread.sleep(size * 1000L / 32000);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    // Reports the full size without writing anything, so the recorder reads a
                    // buffer left as it passed it.
                    return size;
                }
            };
        });
        // The recorder is built directly, without any fragment, so only its own restart behaviour
        // is under test.
        RealTimeAudioRecorder recorder = new RealTimeAudioRecorder();
        try {
            recorder.startRecording();
            waitFor(() -> opened.size() == 1);
            // The second start comes while the first microphone is still being read; the test then
            // waits for a second AudioRecord.
            recorder.startRecording();
            waitFor(() -> opened.size() == 2);
            assertEquals(2, opened.size());
            // The first AudioRecord must be uninitialized, which shows that starting again
            // released it.
            assertEquals(android.media.AudioRecord.STATE_UNINITIALIZED, opened.get(0).getState());
        } finally {
            // The recorder is stopped in finally, so it stops recording even when an assertion
            // fails.
            recorder.stop();
        }
    }
}
