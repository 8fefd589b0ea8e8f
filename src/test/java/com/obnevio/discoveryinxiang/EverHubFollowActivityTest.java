/*
 * Tests the follow list screen against a local HttpServer acting as the discovery service. serve
 * registers one JSON answer per endpoint path and returns a reference holding the last query or
 * body sent to it. signInAndOpenHome starts the server, points the signed-in account's service URL
 * at it and returns a bare activity. Each test registers its answers, signs in, and starts
 * EverHubFollowActivity through its companion starter. It then polls with waitFor until the list
 * or buttons show the server's replies.
 */
package com.obnevio.discoveryinxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** The fans and following counts of a home page open the follow list, which lists the followers the discovery service returns. */
@RunWith(RobolectricTestRunner.class)
public class EverHubFollowActivityTest {

    /**
     * Created fresh before each test and started only in signInAndOpenHome.
     */
    private HttpServer discovery;

    @Before
    public void freshComponent() throws Exception {
        AppLocator.resetComponent();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    @After
    public void stopServer() {
        discovery.stop(0);
    }

    @Test
    public void fansPageListsTheFollowersWhoseButtonUnfollows() throws Exception {
        // One follower, Mei, with encrypted id enc-7; that row's button is tapped later.
        AtomicReference<String> asked = serve("blog-user/follower", "{\"follower\":[{\"blogUser\":{\"nickname\":\"Mei\",\"userId\":7,\"encryptedUserId\":\"enc-7\"},"
                + "\"isFollowed\":false,\"isFollowing\":true,\"isViewer\":false}],\"pagination\":{}}");
        AtomicReference<String> unfollowed = serve("blog-user/follow", "{}");
        serve("blog-user/follow/status", "{\"isFollowed\":false,\"isFollowing\":false}");
        // as the user's own home page opens its fans
        Activity home = signInAndOpenHome(5932);
        // Called with 1 and null ids, as the user's own home page does; the title check below
        // expects follow_me for this page.
        EverHubFollowActivity.Companion.startSharePage(home, 1, null, null);
        // startSharePage only records the intent on the home shadow, so building an activity from
        // that intent is what runs the screen.
        EverHubFollowActivity follow = Robolectric.buildActivity(EverHubFollowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(follow.getString(R.string.follow_me), ((TextView) follow.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView list = follow.findViewById(R.id.rv_follow);
        // The adapter is polled for until it is set.
        waitFor(() -> list.getAdapter() != null);
        // one follower and the footer
        assertEquals(2, list.getAdapter().getItemCount());
        // The follower request is a GET with an empty body, so serve recorded its query, which
        // must include isReversed=0.
        assertTrue(asked.get(), asked.get().contains("isReversed=0"));
        // A RecyclerView binds no rows until it is measured and laid out, so it is sized to 1080
        // by 1920 before row 0 is asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Mei", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

        // the row's button of a followed user unfollows
        TextView button = row.findViewById(R.id.tv_follow);
        assertEquals(follow.getString(R.string.followed), button.getText().toString());
        button.performClick();
        // The button's text changes only after the follow call answers, so it is polled.
        waitFor(() -> follow.getString(R.string.follow_none).contentEquals(button.getText()));
        assertEquals(follow.getString(R.string.follow_none), button.getText().toString());
        // The post body must carry the row's encrypted id and isUnFollow as the string 1.
        assertTrue(unfollowed.get(), unfollowed.get().contains("\"encryptedUserId\":\"enc-7\"") && unfollowed.get().contains("\"isUnFollow\":\"1\""));
    }

    @Test
    public void emptyFollowingPageOfAnotherUserFollowsThem() throws Exception {
        serve("blog-user/follower", "{\"follower\":[],\"pagination\":{}}");
        AtomicReference<String> followed = serve("blog-user/follow", "{}");
        serve("blog-user/follow/status", "{\"isFollowed\":false,\"isFollowing\":true}");
        // as a visitor's home page opens the page of whom that user follows
        Activity home = signInAndOpenHome(5933);
        // Called with 2 and user 7's ids, as a visitor's home page opens whom that user follows.
        EverHubFollowActivity.Companion.startFollowPage(home, 2, "7", "enc-7");
        EverHubFollowActivity follow = Robolectric.buildActivity(EverHubFollowActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The invite view is polled for until it appears, after the empty follower list comes
        // back.
        waitFor(() -> follow.findViewById(R.id.tv_invite) != null);
        TextView invite = follow.findViewById(R.id.tv_invite);
        assertEquals(follow.getString(R.string.follow_none), invite.getText().toString());

        follow.findViewById(R.id.fr_invite).performClick();
        waitFor(() -> follow.getString(R.string.followed).contentEquals(invite.getText()));
        assertEquals(follow.getString(R.string.followed), invite.getText().toString());
        // The same follow endpoint is used, here with isUnFollow as the string 0, against 1 in the
        // unfollow test.
        assertTrue(followed.get(), followed.get().contains("\"encryptedUserId\":\"enc-7\"") && followed.get().contains("\"isUnFollow\":\"0\""));
    }

    private Activity signInAndOpenHome(int userId) {
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(userId);
        // Uses localhost and the server's port; the server is bound to the loopback address, so
        // the name must resolve there.
        account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);
        // A bare Activity acts as the home page, and its shadow records the follow screen's start.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Answers the discovery call with json; the reference gets its query, or its body for a post. */
    private AtomicReference<String> serve(String call, String json) {
        AtomicReference<String> request = new AtomicReference<>();
        // The server picks the longest matching context path, so blog-user/follow/status reaches
        // its own handler rather than the one for blog-user/follow.
        discovery.createContext("/third/discovery/client/restful/public/" + call, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // A GET has an empty body, so its query string is stored instead; a POST stores
                // its body.
                request.set(body.isEmpty() ? exchange.getRequestURI().getQuery() : body);
            }
            byte[] answer = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        return request;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds of wall-clock time, idling the main looper each
        // round. On timeout it returns quietly and leaves the next assert to fail.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
