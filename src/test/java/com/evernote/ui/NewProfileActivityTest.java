/*
 * Runs the profile editor against an in-process HTTP server on the loopback address, set as the
 * signed-in account's service URL, so the screen's fetch and its save both reach one handler. The
 * handler gives every request the same JSON profile and records the body of any POST, which the
 * test then parses to see what the screen sent. Fetch and save finish asynchronously, so the test
 * idles the main looper in a loop until the expected state appears or thirty seconds pass. The
 * server is stopped after each test.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The public profile editor, opened as the own home page's edit button opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewProfileActivityTest {

    private HttpServer profiles;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        if (profiles != null) {
            // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
            profiles.stop(0);
        }
    }

    @Test
    public void showsTheFetchedProfileAndSavesTheEditedNickname() throws Exception {
        AtomicReference<String> posted = new AtomicReference<>();
        // Port 0 lets the system choose a free port, read back later through getAddress(); a
        // backlog of 0 means the system default.
        profiles = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        profiles.createContext("/third/profile/public/restful/public-user-profile", exchange -> {
            // The body is read for every method but kept only for a POST, so a GET leaves posted
            // unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                posted.set(body);
            }
            // GET and POST get the same reply, so the last assert, which expects the edited
            // nickname in UserProfileManager, does not take it from this reply.
            byte[] reply = "{\"userProfile\":{\"nickname\":\"Ana\",\"introduction\":\"Notes\"}}".getBytes(StandardCharsets.UTF_8);
            // Sending the exact length first means the body goes out with a fixed length, not
            // chunked.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        profiles.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4128);
        // This must come before the activity is built, because the screen starts its fetch during
        // setup().
        account.getSessionInfo().setServiceUrl("http://localhost:" + profiles.getAddress().getPort(), true);

        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), NewProfileActivity.class);
        AppLocator.accountManager().setAccountToIntent(intent, account);
        NewProfileActivity screen = Robolectric.buildActivity(NewProfileActivity.class, intent).setup().get();
        EditText nickname = screen.findViewById(R.id.new_profile_nickname);
        // Idles the main looper every 20 ms until the nickname field holds the served nickname or
        // 30 seconds pass, because the fetch does not finish within setup().
        for (long end = System.currentTimeMillis() + 30000; !"Ana".contentEquals(nickname.getText()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked only after the nickname has arrived, since both fields come from the same reply.
        assertEquals("Notes", ((EditText) screen.findViewById(R.id.new_profile_introduction)).getText().toString());

        nickname.setText("Ana Lima");
        screen.findViewById(R.id.new_profile_save).performClick();
        // The same bounded wait, this time ending when the save finishes the activity.
        for (long end = System.currentTimeMillis() + 30000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        // The posted body has the nickname as a top-level JSON field.
        assertEquals("Ana Lima", new JSONObject(posted.get()).getString("nickname"));
        assertEquals("Ana Lima", UserProfileManager.getInstance().getUserInfo().nickname);
    }
}
