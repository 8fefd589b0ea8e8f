/*
 * Robolectric test that runs a local JDK HttpServer as the version service and points the
 * signed-in account's service URL and shard at it. It then starts HistoryListActivity the way the
 * editor does and waits until the list fragment's RecyclerView holds its rows. The handler records
 * the request path and auth header, so the test can check the URL layout and the credential sent,
 * and answers with two versions as JSON. The server sits in a field so the after-hook can stop it
 * even when an assertion fails.
 */
package com.evernote.ui.note.noteversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The note editor's "note history" opens the list of the note's saved versions, read from the version service. */
@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

    /**
     * Null when a test never created a server; stopServer checks for that.
     */
    private HttpServer versions;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        if (versions != null) {
            // A delay of zero closes the listener and its exchanges at once.
            versions.stop(0);
        }
    }

    @Test
    public void historyListsTheVersionsTheServiceReturns() throws Exception {
        // An AtomicReference, because the handler runs on the server's own thread and the test
        // reads the value from the test thread.
        AtomicReference<String> asked = new AtomicReference<>();
        // Port 0 lets the system pick a free port on loopback; a backlog of 0 means the system
        // default.
        versions = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        versions.createContext("/third/rte/version/list", exchange -> {
            asked.set(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("auth"));
            // Two versions: the first names one uid, the second names none.
            byte[] body = "{\"data\":[{\"ts\":1700000000000,\"uids\":{\"7\":null}},{\"ts\":1690000000000,\"uids\":{}}]}"
                    .getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the byte count, since the response is sent with a
            // fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        versions.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5821);
        // The port is read from the bound server, so the URL always matches the port the system
        // chose.
        account.getSessionInfo().setServiceUrl("http://localhost:" + versions.getAddress().getPort() + "/", false);
        account.getSessionInfo().setShardId("s1", true);

        // what the editor's "note history" menu item does
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on the editor; getNextStartedActivity then takes that
        // intent to build the screen under test.
        HistoryListActivity.start(editor, "note-guid-1");
        Intent intent = shadowOf(editor).getNextStartedActivity();
        HistoryListActivity screen = Robolectric.buildActivity(HistoryListActivity.class, intent).setup().get();

        RecyclerView list = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryListFragment) {
                // The fragment's root view is the RecyclerView itself.
                list = (RecyclerView) fragment.getView();
            }
        }
        assertNotNull(list);
        // header, two versions, footer
        for (long end = System.currentTimeMillis() + 30000;
                list.getAdapter().getItemCount() < 4 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The path carries shard s1, the note guid, offset 0 and limit 20, and the auth header
        // joins the shard and the signed-in user id.
        assertEquals("/third/rte/version/list/s1/note-guid-1/offset/0/limit/20 S=s1:U=5821", asked.get());
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 1 is the first version row, just past the header, and it must have view type 1.
        assertEquals(1, list.getAdapter().getItemViewType(1));
    }
}
