/*
 * Robolectric tests open the note detail page from a discovery deep link and check what it loads,
 * what it shows, and what liking sends. openReportedNote signs in an account and sets that
 * account's service URL to the given base. It then builds the activity from the deep-link intent
 * and passes note n-7 (author Lin, 12 likes) through the page's JavaScript bridge, so most tests
 * start from a page that already knows its note. Tests that need the network start a JDK
 * HttpServer on a loopback port, and stopServer shuts it down after each test. Replies arrive off
 * the main thread, so tests poll against a 30-second deadline, idling the main looper every 20 ms.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.WebActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** A discovery note link opens the note page, which loads the note, shows what the page reports of it and likes it. */
@RunWith(RobolectricTestRunner.class)
public class EverHubNoteDetailWebActivityTest {

    /**
     * Set only by tests that start a server; it stays null otherwise, which is why stopServer
     * checks it.
     */
    private HttpServer discovery;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServer() {
        if (discovery != null) {
            // A delay of 0 stops the server at once, without waiting for exchanges still in
            // progress.
            discovery.stop(0);
        }
    }

    @Test
    public void noteLinkLoadsTheNoteAndShowsItsAuthorAndLikes() {
        // No server is started, so the assertions depend only on the URL the web view loaded and
        // on the note reported through the bridge.
        EverHubNoteDetailWebActivity page = openReportedNote("https://app.example.com");

        String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL is checked in pieces: the note path with its client parameter, and from=push
        // carried over from the deep link. Passing url as the message shows the actual URL when
        // the check fails.
        assertTrue(url, url.contains("/everhub/note/n-7?client=newAndroid") && url.contains("&from=push"));
        // Lin and 12 come from the JSON that openReportedNote hands to setBlogNoteInfo.
        assertEquals("Lin", ((TextView) page.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("12", ((TextView) page.findViewById(R.id.liked_counts)).getText().toString());
        // the author's own note offers its options
        assertEquals(View.VISIBLE, page.findViewById(R.id.option).getVisibility());
    }

    @Test
    public void likeSendsTheNoteToTheServiceAndCountsIt() throws Exception {
        AtomicReference<String> liked = new AtomicReference<>();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler keeps the raw request body, so the test can check which note the page sent.
        discovery.createContext("/third/discovery/client/restful/public/blog-note/like", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                liked.set(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // The declared length of 2 must match the two bytes of "{}" written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        discovery.start();
        // The server's address becomes the account's service URL, so the like request reaches this
        // handler.
        EverHubNoteDetailWebActivity page = openReportedNote("http://localhost:" + discovery.getAddress().getPort());

        // The click only starts the request; the count changes after the reply has been handled.
        page.findViewById(R.id.like_btn).performClick();
        TextView count = page.findViewById(R.id.liked_counts);
        // The header sets the deadline, checks both the text and the clock, and sleeps 20 ms per
        // round. The body runs the UI updates posted to the main thread, so 12 can become 13.
        for (long end = System.currentTimeMillis() + 30000;
                !"13".contentEquals(count.getText()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the deadline passed first, this assertion reports the count that was actually shown.
        assertEquals("13", count.getText().toString());
        // A substring match, so the field order and any other fields in the JSON body do not
        // matter.
        assertTrue(liked.get(), liked.get().contains("\"noteGuid\":\"n-7\""));
    }

    @Test
    public void clipperLinkShowsTheSourcePageAndTheNoteTheServiceReturns() throws Exception {
        // Holds the query string of the request the page makes for its note.
        AtomicReference<String> asked = new AtomicReference<>();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        discovery.createContext("/third/discovery/client/restful/public/blog-note", exchange -> {
            asked.set(exchange.getRequestURI().getQuery());
            // The nickname Wen and the counter 3 are the values checked below.
            byte[] body = "{\"blogNote\":{\"noteGuid\":\"n-8\",\"userNickname\":\"Wen\",\"likedCounter\":3}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5934);
        account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);
        // This link carries widgetUrl, and the web view loads that URL rather than a note path
        // built from the service URL.
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryNoteDetail?noteGuid=n-8&widgetUrl=https://mp.example.com/a");
        EverHubNoteDetailWebActivity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, intent).setup().get();

        assertEquals("https://mp.example.com/a", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        TextView author = page.findViewById(R.id.nick_name);
        // The nickname serves as the sign that the reply has been applied. The like count is
        // checked right after without another wait, so it must be shown by the same time.
        for (long end = System.currentTimeMillis() + 30000;
                !"Wen".contentEquals(author.getText()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Wen", author.getText().toString());
        assertEquals("3", ((TextView) page.findViewById(R.id.liked_counts)).getText().toString());
        // The page asks for the note by a noteGuid query parameter.
        assertTrue(asked.get(), asked.get().contains("noteGuid=n-8"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresh).getVisibility());
    }

    @Test
    public void likeTheServiceRefusesIsNotCountedAndTappingAgainLikes() throws Exception {
        // Atomic counters, because the handlers run on the pool's threads while the test thread
        // reads them.
        AtomicInteger likes = new AtomicInteger();
        AtomicInteger unlikes = new AtomicInteger();
        // The test owns this pool, so it shuts the pool down in the finally block.
        ExecutorService threads = Executors.newCachedThreadPool();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        discovery.setExecutor(threads);
        // the service refuses the first like
        discovery.createContext("/third/discovery/client/restful/public/blog-note/like",
                exchange -> answer(exchange, likes.incrementAndGet() == 1 ? 500 : 200));
        // An unlike would mean the page had counted the refused like as done.
        discovery.createContext("/third/discovery/client/restful/public/blog-note/unlike", exchange -> {
            unlikes.incrementAndGet();
            answer(exchange, 200);
        });
        discovery.start();
        try {
            EverHubNoteDetailWebActivity page = openReportedNote("http://localhost:" + discovery.getAddress().getPort());
            View like = page.findViewById(R.id.like_btn);
            TextView count = page.findViewById(R.id.liked_counts);

            // The first tap sends the like that the service refuses.
            like.performClick();
            // the user taps again until the service hears from the page a second time
            for (long end = System.currentTimeMillis() + 30000;
                    likes.get() + unlikes.get() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                like.performClick();
            }
            // No unlike, so the second request was a like: after the refusal the page still
            // treated the note as not liked.
            assertEquals(0, unlikes.get());
            for (long end = System.currentTimeMillis() + 30000;
                    !"13".contentEquals(count.getText()) && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            // 13 is the reported 12 plus the one accepted like; the refused like adds nothing.
            assertEquals("13", count.getText().toString());
            // Exactly two like requests reached the server: the refused one and the accepted one.
            assertEquals(2, likes.get());
        } finally {
            // Stops the handler threads whether the assertions pass or fail.
            threads.shutdownNow();
        }
    }

    @Test
    public void authorTappedBeforeTheNoteLoadsOpensNothing() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5935);
        // Nothing reports the note through the bridge in this test, so the page has no author when
        // the title is tapped.
        account.getSessionInfo().setServiceUrl("https://app.example.com", true);
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryNoteDetail?noteGuid=n-9");
        EverHubNoteDetailWebActivity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, intent).setup().get();

        page.findViewById(R.id.user_info_title).performClick();

        // null means the tap started no activity at all.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aPageTheUserFollowsToAnotherSiteIsNotToldWhoIsSignedIn() {
        EverHubNoteDetailWebActivity page = openReportedNote("https://app.example.com");
        WebView webView = page.findViewById(R.id.web_view);

        // the user follows a link on the note to another site, whose page the web view starts
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://other.example.org/post", null);

        // After a page on another host has started, the bridge answers with an empty JSON object
        // instead of the account's details.
        assertEquals("{}", ((WebActivity.PersonalInfoBridge) shadowOf(webView)
                .getJavascriptInterface("PersonalInfoBridge")).getUserInfo());
    }

    /**
     * Reads the request body to its end before replying with the given status and a two-byte "{}"
     * body, as the like handler above does.
     */
    private static void answer(HttpExchange exchange, int status) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        exchange.sendResponseHeaders(status, 2);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every caller gets a page for note n-7 whose author id 5931 matches the signed-in account.
     */
    private static EverHubNoteDetailWebActivity openReportedNote(String serviceUrl) {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5931);
        account.getSessionInfo().setServiceUrl(serviceUrl, true);
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryNoteDetail?noteGuid=n-7&from=push");
        // Confirms that the deep link resolves to this activity before the activity is built from
        // it.
        assertEquals(EverHubNoteDetailWebActivity.class.getName(), intent.getComponent().getClassName());
        EverHubNoteDetailWebActivity page = Robolectric.buildActivity(EverHubNoteDetailWebActivity.class, intent).setup().get();
        // the page reports its note through the bridge
        ((EverHubNoteDetailWebActivity.DiscoveryBridge) shadowOf((WebView) page.findViewById(R.id.web_view))
                .getJavascriptInterface("discoveryHandlers"))
                .setBlogNoteInfo("{\"blogNote\":{\"noteGuid\":\"n-7\",\"userId\":5931,\"userNickname\":\"Lin\",\"likedCounter\":12}}");
        // Bridge calls can post their work to the main thread; idling runs it before the page is
        // handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }
}
