/*
 * Runs the whole transcribe path against a local JDK HttpServer. A premium account is signed in
 * with its service URL pointed at that server. A synced super note and its audio resource are
 * written straight into the provider, the database and the files. The note is opened in
 * NewNoteActivity, the audio block's menu is opened, and its first item is picked. The handler
 * records the auth header and body of the submit call and answers with code 0. The test checks the
 * success toast, the token and both guids in the request, and polls the main looper while
 * background work finishes.
 */
package com.obnevio.audiotranscribe.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.account.ServiceLevel;
import com.evernote.android.ce.event.OpenAttachmentMenuEvent;
import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import e.s.q.client.RetrofitClient;
import retrofit2.Retrofit;

/** The transcribe item of an opened super note's audio block menu submits the synced recording to the account's service. */
@RunWith(RobolectricTestRunner.class)
public class NoteTranscribeControllerTest {

    /**
     * Created inside the test and stopped in stopServer.
     */
    private HttpServer service;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        // The field is still null if the test failed before creating the server.
        if (service != null) {
            service.stop(0);
        }
    }

    @Test
    public void theAudioBlocksTranscribeItemSubmitsTheSyncedRecording() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the OS pick a free loopback port, which is read back later through
        // getAddress. A backlog of 0 uses the system default.
        service = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        service.createContext("/third/asr/submitTranscription", exchange -> {
            // Stores the auth header and the raw body joined by one space; the final asserts check
            // the token as a prefix and the guids inside.
            asked.set(exchange.getRequestHeaders().getFirst("auth") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            // The exact content length is declared before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        service.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(1371);
        // transcription is a paid feature
        account.getSessionInfo().setServiceLevel(ServiceLevel.PREMIUM, true);
        // The port is the one the server was given, so the app's requests reach the handler above.
        account.getSessionInfo().setServiceUrl("http://127.0.0.1:" + service.getAddress().getPort() + "/", true);
        // RetrofitClient builds its client once a process, for the account signed in then: it is built for this account
        Retrofit built = RetrofitClient.INSTANCE.getRetrofit();
        // Replaces the cached static retrofit with a copy whose base URL is this account's service
        // URL. newBuilder keeps the rest of the built client's configuration.
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit",
                built.newBuilder().baseUrl(account.getSessionInfo().getServiceUrl()).build());

        // a synced super note with a recording, as sync writes it
        String hash = "0a000000000000000000000000000000";
        ContentValues note = new ContentValues();
        note.put("guid", "sn-1");
        note.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Talks", false).guid);
        note.put("title", "Lecture");
        // The source value marks this row as a super note, and the editor cast further down relies
        // on that.
        note.put("source", "obnevio.superNote");
        note.put("content_length", 0);
        note.put("content_hash", new byte[16]);
        note.put("created", 1000L);
        note.put("updated", 2000L);
        note.put("is_active", 1);
        note.put("usn", 7);
        note.put("cached", 1);
        note.put("dirty", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, note);
        // The note body goes to the ENML path the provider reports. Its en-media hash is the same
        // string later used for the resource file path and the menu event.
        Files.write(Paths.get(account.getLinkedNoteProvider().getEnmlPath("sn-1", false, true, false)),
                ("<en-note><div>Notes</div><en-media type=\"audio/mp4\" hash=\"" + hash + "\"/></en-note>").getBytes("UTF-8"));
        ContentValues resource = new ContentValues();
        resource.put("guid", "res-1");
        resource.put("note_guid", "sn-1");
        resource.put("mime", "audio/mp4");
        resource.put("hash", new byte[]{10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        resource.put("usn", 6);
        resource.put("cached", 1);
        resource.put("dirty", 0);
        resource.put("length", 3);
        resource.put("has_recognition", 0);
        resource.put("reco_cached", 0);
        // The resource goes straight into the resources table as res-1, which is the guid the
        // request must carry.
        account.getDatabase().getWritableDatabase().insertOrThrow("resources", null, resource);
        // Three bytes, matching the length column of 3.
        Files.write(Paths.get(account.getLinkedNoteProvider().getResourceFilePath("sn-1", hash, false, true)), new byte[3]);

        // the note list opens the note by its guid; its content loads off the main thread
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class).putExtra("NOTE_GUID", "sn-1")).setup().get();
        // Runs the pending fragment transaction now, so getMainFragment returns the editor.
        activity.getSupportFragmentManager().executePendingTransactions();
        SuperNoteFragment editor = (SuperNoteFragment) activity.getMainFragment();
        // Waits for the content that loads off the main thread to reach the composer before any
        // event is sent to it.
        waitFor(() -> !editor.composer.isEmpty());

        // the page's audio block menu (opened without editing the note), then its first item: transcribe
        editor.composer.sendCeEvent(new OpenAttachmentMenuEvent(hash, "ref", "talk.m4a", "audio/mp4", "loaded", null, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Four items are expected, and index 0 is transcribe.
        assertEquals(4, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);

        String done = activity.getString(R.string.transcribing_suc);
        // The submit runs off the main thread, so the toast is polled for up to 1500 rounds of 20
        // ms (30 seconds).
        waitFor(() -> done.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(done, String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The recorded string starts with the auth header, so this prefix shows the account's
        // token was sent.
        assertTrue(asked.get(), asked.get().startsWith(account.getSessionInfo().getAuthToken() + " "));
        assertTrue(asked.get(), asked.get().contains("\"noteGuid\":\"sn-1\"") && asked.get().contains("\"resourceGuid\":\"res-1\""));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
