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

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The fans entry of the user's home page opens the follow list, which lists the followers the discovery service returns. */
@RunWith(RobolectricTestRunner.class)
public class EverHubFollowActivityTest {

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
    public void fansPageListsTheFollowers() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        discovery.createContext("/third/discovery/client/restful/public/blog-user/follower", exchange -> {
            asked.set(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"follower\":[{\"blogUser\":{\"nickname\":\"Mei\",\"userId\":7},"
                    + "\"isFollowed\":false,\"isFollowing\":true,\"isViewer\":false}],\"pagination\":{}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(5932);
        account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);

        // as the home page opens the user's own fans
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        EverHubFollowActivity.Companion.startSharePage(home, 1, null, null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        EverHubFollowActivity follow = Robolectric.buildActivity(EverHubFollowActivity.class, intent).setup().get();
        assertEquals(follow.getString(R.string.follow_me), ((TextView) follow.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView list = follow.findViewById(R.id.rv_follow);
        for (long end = System.currentTimeMillis() + 5000;
                list.getAdapter() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // one follower and the footer
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(asked.get(), asked.get().contains("isReversed=0"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name);
        assertEquals("Mei", name.getText().toString());
    }
}
