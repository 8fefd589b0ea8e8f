/*
 * Tests the share dialog's copy-link path end to end. A local server answers the user store
 * sign-in and the public-share request, an account signs in through it, and a note row plus its
 * ENML file are written. The share dialog activity is then started for that note and its link
 * button is clicked. The test polls the clipboard until a clip appears, then checks that the
 * request body named the note and the sign-in token and that the clip is the response's targetUrl.
 */
package share.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.account.User;
import com.evernote.account.UserPhone;
import com.evernote.auth.BlobValue;
import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.util.AppLocator;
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

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The note share dialog's copy-link button asks the service to share the note publicly and copies the link it answers. */
@RunWith(RobolectricTestRunner.class)
public class NoteShareHelperTest {

    /**
     * The server of the running test; stopServer stops it after each test.
     */
    private HttpServer service;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        // The BootstrapProfileManager instance outlives the test, so its wrapper is set back to
        // null here.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (service != null) {
            service.stop(0);
        }
    }

    @Test
    public void copyLinkSharesTheNoteAndCopiesItsPublicLink() throws Exception {
        // Set on the server's thread to the raw share request body and read on the test thread.
        AtomicReference<String> asked = new AtomicReference<>();
        // the service, whose sign-in keeps the session that the share takes its token from
        User user = new User();
        user.setId(6221);
        user.setUsername("ana");
        BlobValue auth = new BlobValue();
        // This is the token that the share request must carry; the final assertion looks for it in
        // the request body.
        auth.setAuthenticationToken("S=s1:U=6221:token");
        auth.setCurrentTime(1000L);
        // One day after currentTime: 1000 + 86,400,000 = 86,401,000 ms.
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        // The server answers the authenticateLongSessionV2 call with this blob, and the share
        // endpoint is added to the same server next.
        service = LandingActivityV7Test.serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        service.createContext("/third/share/note/v1/shareForPublic", exchange -> {
            // Reads the whole body as UTF-8 so the assertion can search it for JSON fields.
            asked.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // targetUrl is the link the test expects on the clipboard.
            byte[] body = "{\"code\":\"200\",\"content\":{\"status\":\"1\",\"title\":\"Trip\",\"targetUrl\":\"https://example.com/s/n7\"}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Signs in as ana through the served user store and takes the account from the intent that
        // results.
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("ana"));
        UserPhone phone = new UserPhone();
        phone.setPhoneNumber("13800000000");
        account.getSessionInfo().setBindedMobile(phone);
        // a stored note with text (the dialog shares only notes with content)
        ContentValues values = new ContentValues();
        values.put("guid", "note-7");
        values.put("notebook_guid", account.getNotebookUtil().createUniqueNotebook("Trips", false).guid);
        values.put("title", "Trip");
        values.put("content_length", 0);
        values.put("content_hash", new byte[16]);
        values.put("created", 1000L);
        values.put("updated", 2000L);
        values.put("is_active", 1);
        values.put("usn", 0);
        values.put("cached", 1);
        values.put("dirty", 1);
        // Inserts the note row through the content resolver under guid note-7; the next statement
        // writes its ENML file.
        RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProviderUris.Notes.notes, values);
        Files.write(Paths.get(account.getLinkedNoteProvider().getEnmlPath("note-7", false, true, false)),
                "<en-note><div>Socks</div></en-note>".getBytes(StandardCharsets.UTF_8));

        // the note's share screen, as a note's share action starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class).putExtra("GUID", "note-7");
        ShareDialogActivity screen = Robolectric.buildActivity(ShareDialogActivity.class, intent).setup().get();
        // Runs pending main-thread work so the dialog is showing before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, which the test takes to be the
        // share dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_link).performClick();

        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Polls for up to 30 seconds, sleeping 20 ms and idling the main looper each round. If no
        // clip arrives, the loop just ends and the checks below run.
        for (long end = System.currentTimeMillis() + 30000; !clipboard.hasPrimaryClip() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The request body is the failure message, so a mismatch shows what was sent.
        assertTrue(asked.get(), asked.get().contains("\"noteGuid\":\"note-7\"")
                && asked.get().contains("\"authToken\":\"S=s1:U=6221:token\""));
        // The text of the first clip item must equal the targetUrl from the response.
        assertEquals("https://example.com/s/n7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
