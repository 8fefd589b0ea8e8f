/*
 * A Robolectric test that opens a topic deep link and checks the note list it fills from the
 * discovery service. A loopback JDK HttpServer answers the tag path with one note, and the
 * signed-in account's service URL points at that server. The test polls the list's adapter, idling
 * the main looper, until the note row and the footer are both present. It then checks that the
 * topic guid from the link reached the server as tagGuid.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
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

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** A topic deep link opens the topic's note list, which shows the notes the discovery service returns for that topic. */
@RunWith(RobolectricTestRunner.class)
public class EverhubTopicListActivityTest {

    /**
     * Left null unless the test started a server; stopServer checks it before stopping.
     */
    private HttpServer discovery;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        if (discovery != null) {
            discovery.stop(0);
        }
    }

    @Test
    public void topicLinkListsTheTopicsNotes() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Records the query, so the test can see which topic the list asked for.
        discovery.createContext("/third/discovery/client/restful/public/tag/blog-note", exchange -> {
            asked.set(exchange.getRequestURI().getQuery());
            // One note, with an empty pagination object.
            byte[] body = "{\"blogNote\":[{\"noteGuid\":\"n-1\",\"userNickname\":\"Lin\",\"shareInfo\":{\"title\":\"Spring walks\"}}],\"pagination\":{}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5822);
        // Sends the list's requests to the local server.
        account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);

        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://discovery/subject?guid=t-1");
        // The link has to resolve to the topic list activity before that activity is built.
        assertEquals(EverhubTopicListActivity.class.getName(), intent.getComponent().getClassName());
        EverhubTopicListActivity topic = Robolectric.buildActivity(EverhubTopicListActivity.class, intent).setup().get();

        RecyclerView list = topic.findViewById(R.id.aggregation_list);
        // one note and the footer
        for (long end = System.currentTimeMillis() + 30000;
                list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two rows: the single note returned plus the footer.
        assertEquals(2, list.getAdapter().getItemCount());
        // The guid t-1 from the link is sent as tagGuid.
        assertTrue(asked.get(), asked.get().contains("tagGuid=t-1"));
    }
}
