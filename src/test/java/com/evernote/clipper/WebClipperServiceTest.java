package com.evernote.clipper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.provider.NotebookUtil;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The web clipper's run for a clip that has used up its attempts: no page is loaded, the note gets
 * the failed clip's page (its source link) and is saved. (Loading a page needs a real web view.)
 */
@RunWith(RobolectricTestRunner.class)
public class WebClipperServiceTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void aClipOutOfAttemptsBecomesTheFailedClipNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6201);
        NotebookUtil.NameCheckResult notebook = account.getNotebookUtil().createUniqueNotebook("Clips", false);
        // a link saved from a chat app reaches the account as a note that waits for its page
        ContentValues values = new ContentValues();
        values.put("guid", "clip-1");
        values.put("notebook_guid", notebook.guid);
        values.put("title", "An article");
        values.put("content_class", "obnevio.wechatClip");
        values.put("source_url", "https://example.com/article");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 7);
        values.put("cached", 1);
        values.put("dirty", 0);
        app.getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        File content = new File(account.getLinkedNoteProvider().getEnmlPath("clip-1", false, true, false));
        Files.write(content.toPath(), "<en-note><div>Saved from a chat</div></en-note>".getBytes(StandardCharsets.UTF_8));
        // three clips of its page failed before
        ClipRecord.create(account, "An article", "clip-1", null, "full", "https://example.com/article", null)
                .recordClipAttempt(3);

        QueuedWork.INTENTS.clear();
        WebClipperService.enqueueClip(account);
        Intent work = QueuedWork.INTENTS.get(0);
        WebClipperService service = Robolectric.setupService(WebClipperService.class);
        // the job waits on its own thread while the clip runs on the main thread
        Thread job = new Thread(() -> service.onHandleWork(work));
        job.start();

        String failed = app.getString(com.obnevio.voicenote.R.string.clip_failed);
        String enml = "";
        for (int i = 0; i < 1500 && (job.isAlive() || !enml.contains(failed) || pictures(account) == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                enml = new String(Files.readAllBytes(new File(account.getLinkedNoteProvider()
                        .getEnmlPath("clip-1", false, false, false)).toPath()), StandardCharsets.UTF_8);
            } catch (java.io.IOException savingNow) {
                // the draft's file is being moved into place
            }
        }
        job.join(30000);

        assertFalse(job.isAlive());
        assertTrue(enml, enml.contains(failed));
        assertTrue(enml, enml.contains("<a href=\"https://example.com/article\">"));
        // the failed clip's picture is stored with the note
        assertTrue(pictures(account) > 0);
    }

    private static long pictures(AbstractAccount account) throws Exception {
        return android.database.DatabaseUtils.queryNumEntries(account.getDatabaseHelper().getReadableDatabase(),
                "resources", "note_guid='clip-1' AND mime='image/png'");
    }
}
