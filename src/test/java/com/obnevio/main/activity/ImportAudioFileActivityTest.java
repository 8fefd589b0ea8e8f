/*
 * A Robolectric test that follows the import-audio screen's "local file" button through to a saved
 * note. The screen starts the new-note activity, whose main fragment must be the super note
 * editor. The editor asks for audio content as soon as it opens. The test answers that request
 * with a small file from the cache directory, waits for a draft with an attachment, and presses
 * back through playEditorPage. It then reads the note's resource row from the account database and
 * expects an audio/mpeg entry with the file's length.
 */
package com.obnevio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.CeNoteFragmentTest;
import com.obnevio.supernote.note.SuperNoteFragment;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The import-audio screen, opened as the home header opens it: "from a local file" puts a picked audio file into a new note. */
@RunWith(RobolectricTestRunner.class)
public class ImportAudioFileActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void localFileAsksForAnAudioFileAndSavesANoteWithIt() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4301);
        // Gives the account a default notebook, so the new note has a notebook to be saved in.
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Intent start = new Intent().setClass(RuntimeEnvironment.getApplication(), ImportAudioFileActivity.class);
        ImportAudioFileActivity activity = Robolectric.buildActivity(ImportAudioFileActivity.class, start).setup().get();
        // the back button shows its image
        assertTrue(activity.findViewById(R.id.promotion_image_back).getWidth() > 0);

        // The click only starts the editor; the editor is then built from the recorded intent.
        activity.findViewById(R.id.btn_import_from_localfile).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), next.getComponent().getClassName());
        // the intent's content class names the super note editor, which asks for an audio file at once
        CeNoteFragment editor = (CeNoteFragment) Robolectric.buildActivity(NewNoteActivity.class, next).setup().get().getMainFragment();
        assertTrue(editor instanceof SuperNoteFragment);
        // The editor's activity starts the picker for a result; its intent is reused below to
        // deliver the answer.
        Intent picker = shadowOf(editor.mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("audio/*", picker.getType());
        // The expected length below is read from the file itself, so the size is not written
        // twice.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lecture.mp3");
        Files.write(picked.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0});
        // Delivers RESULT_OK with the file's URI, as a picker app would.
        shadowOf(editor.mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Up to 1500 rounds of 20 ms, about 30 s, until a draft exists and the composer holds an
        // attachment.
        for (int i = 0; i < 1500 && (editor.draft == null || editor.composer.getAttachments().isEmpty()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String guid = editor.draft.getNoteGuid();
        // back saves the note with the file as its audio resource
        String[] resource = new String[1];
        CeNoteFragmentTest.playEditorPage(editor.composer, "<en-note><div>Lecture</div></en-note>", () -> {
            editor.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            editor.mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }, () -> {
            // Looks up the saved note's resource by its guid, reading only the MIME type and
            // length.
            try (Cursor row = account.getDatabase().getReadableDatabase().query("resources", new String[]{"mime", "length"},
                    "note_guid=?", new String[]{guid}, null, null, null)) {
                // Formats the first row as "mime length", or null if no row exists yet.
                resource[0] = row.moveToFirst() ? row.getString(0) + " " + row.getLong(1) : null;
            } catch (java.io.IOException e) {
                // The lambda cannot throw a checked exception, so an IOException is rethrown as a
                // test failure.
                throw new AssertionError(e);
            }
            // Returns true once the note has a resource row.
            return resource[0] != null;
        });
        // For example, a ten-byte file must show up as "audio/mpeg 10".
        assertEquals("audio/mpeg " + picked.length(), resource[0]);
    }
}
