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

import app.audio.transcribe.RecordingPaths;
import app.core.QuickNoteLauncher;

/** Voice notes and attachments: the new-note entries record or attach, and the saved note holds the resource. */
@RunWith(RobolectricTestRunner.class)
public class CeNoteFragmentAudioTest {

    private static final String ENML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><en-note><div>Talk</div></en-note>";

    @Before
    public void microphone() {
        AppLocator.resetComponent();
        // the host's microphone: a 440 Hz tone, 16-bit mono at 16 kHz, delivered at its own pace
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                    data[i] = (byte) value;
                    data[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void unplug() {
        ShadowAudioRecord.clearSource();
    }

    /** A new note from the main screen's create entry of the skittle type, once its draft is made. */
    private static CeNoteFragment openNewNote(int userId, QuickNoteSkittle type) throws InterruptedException {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                type, false, null, null);
        CeNoteFragment fragment = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get().getMainFragment();
        waitFor(() -> fragment.draft != null);
        return fragment;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The note's resource rows as "mime length", in the order they were written. */
    private static java.util.List<String> resources(int userId, String guid) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (Cursor row = AppLocator.accountManager().getAccountForId(userId).getDatabase().getReadableDatabase()
                .query("resources", new String[]{"mime", "length"}, "note_guid=?", new String[]{guid}, null, null, "rowid")) {
            while (row.moveToNext()) {
                rows.add(row.getString(0) + " " + row.getLong(1));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return rows;
    }

    /** Waits until the running recording has some seconds of sound in its file, then taps the panel's Done. */
    private static File recordAndFinish(CeNoteFragment fragment) throws InterruptedException {
        waitFor(() -> fragment.recording && new File(RecordingPaths.getInstance().getRecordingPath()).length() > 44 + 16000);
        File file = new File(RecordingPaths.getInstance().getRecordingPath());
        assertTrue(file.length() > 44 + 16000);
        fragment.getView().findViewById(R.id.ivStart).performClick();
        return file;
    }

    @Test
    public void theAudioEntryRecordsFinishesAndSavesTheNoteWithItsRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CeNoteFragment fragment = openNewNote(4951, QuickNoteSkittle.AUDIO);
        String guid = fragment.draft.getNoteGuid();
        // the recorder shows over the editor and records
        waitFor(() -> fragment.recording);
        assertTrue(fragment.recording);
        android.view.View panel = fragment.getView().findViewById(R.id.volumeView);
        assertTrue(panel.isShown());
        File[] recorded = new File[1];
        CeNoteFragmentTest.playEditorPage(fragment.composer, ENML, () -> {
            try {
                recorded[0] = recordAndFinish(fragment);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, () -> !resources(4951, guid).isEmpty());
        assertEquals(java.util.Collections.singletonList("audio/wav " + recorded[0].length()), resources(4951, guid));
        assertFalse(fragment.recording);
        assertFalse(panel.isShown());
    }
}
