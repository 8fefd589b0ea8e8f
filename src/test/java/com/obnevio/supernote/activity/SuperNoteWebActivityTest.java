/*
 * Exercises two web screens under Robolectric: the super note web activity, started with an
 * "extra_url" extra, and the bookmark dialog that fetches a typed address before inserting it. The
 * first test drives the activity's WebViewClient and WebChromeClient through the shadow WebView,
 * then reads back the last loaded URL and the title view. The second runs a loopback HttpServer
 * whose handler counts requests and blocks on a latch. This lets the test decide when the page
 * arrives, so it can check both repeated taps and what follows a cancel.
 */
package com.obnevio.supernote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.supernote.views.WebBookmarkDialog;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.note.wave.RichTextBridge;

/** The super note web screen loads the address it is started with and shows the page's title. */
@RunWith(RobolectricTestRunner.class)
public class SuperNoteWebActivityTest {

    @Before
    public void freshComponent() {
        // Runs before each test, so every test starts from a freshly reset AppLocator component
        // rather than one that an earlier test set up.
        AppLocator.resetComponent();
    }

    @Test
    public void loadsTheGivenPageKeepsHttpLinksInsideAndShowsItsTitle() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SuperNoteWebActivity.class)
                .putExtra("extra_url", "https://example.com/page");
        // setup() takes the activity through create, start and resume, so its first load has
        // already been issued when the WebView is looked up.
        SuperNoteWebActivity activity = Robolectric.buildActivity(SuperNoteWebActivity.class, start).setup().get();
        WebView webView = activity.findViewById(R.id.super_note_web_webview);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

        // Links are followed in the same view; other schemes are dropped.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:a@b.c"));
        // The mailto call returned true, but the last loaded URL did not change, so the client
        // consumed that link without loading it.
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        // An https link is instead loaded into the same WebView by the client, which is why the
        // last loaded URL moves to it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next");
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());

        // A title delivered through the chrome client must reach the title TextView.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Page title");
        assertEquals("Page title", ((TextView) activity.findViewById(R.id.super_note_web_title)).getText().toString());
    }

    @Test
    public void aBookmarkTappedTwiceThenCancelledIsFetchedOnceAndNeverInserted() throws Exception {
        // Signs in a test user before the dialog is built.
        AccountInfoPreferenceFragmentTest.signIn(4331);
        AtomicInteger asked = new AtomicInteger();
        // Stays at one until the test counts it down, so every request to /page waits inside the
        // handler and the fetch stays in progress while the taps and the cancel happen.
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free loopback port, which is read back later through
        // getAddress().getPort().
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ExecutorService handlers = Executors.newCachedThreadPool();
        // A cached pool gives each waiting request its own thread. A second request would
        // therefore still reach the handler and raise the counter, rather than queueing unseen
        // behind the first.
        site.setExecutor(handlers);
        site.createContext("/page", exchange -> {
            asked.incrementAndGet();
            try {
                answer.await();
            } catch (InterruptedException ignored) {
            }
            byte[] page = "<html><head><title>Page</title></head><body></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        site.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WebBookmarkDialog dialog = new WebBookmarkDialog(activity, new RichTextBridge(activity));
            dialog.show();
            ((TextView) dialog.findViewById(R.id.edt_insert)).setText("http://localhost:" + site.getAddress().getPort() + "/page");
            dialog.findViewById(R.id.insert).performClick();
            // Two taps are made before any reply arrives. The count of one asserted below means
            // the second tap must not start another fetch while the first is pending.
            dialog.findViewById(R.id.insert).performClick();
            // Idles the main looper for a fixed two seconds rather than until some condition,
            // because the claim is that the count stays at one, and no event signals that.
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, asked.get());

            // cancelled while loading: the page that comes after is not inserted and does not close the status
            TextView status = dialog.findViewById(R.id.status);
            // The cancel comes before countDown, so it happens while the request is still waiting
            // in the handler.
            dialog.findViewById(R.id.cancel).performClick();
            answer.countDown();
            // Ends early if the status view leaves VISIBLE, which would fail the next assertion.
            // Otherwise it gives the late page up to three seconds to be handled.
            for (long end = System.currentTimeMillis() + 3000; status.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, status.getVisibility());
            // The status still shows the loading text, so the page that arrived after the cancel
            // neither finished the insert nor changed the status.
            assertEquals(activity.getString(R.string.loading), status.getText().toString());
        } finally {
            site.stop(0);
            // shutdownNow interrupts any handler still blocked on the latch. The handler ignores
            // the InterruptedException and goes on to reply.
            handlers.shutdownNow();
        }
    }
}
