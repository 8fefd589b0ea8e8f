package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.config.ConfigManager;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The discovery home link opens the user's home page, which lists the notes the discovery service returns. */
@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    private HttpServer discovery;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void stopServerAndHidePage() throws Exception {
        if (discovery != null) {
            discovery.stop(0);
        }
        // the config values stay in the shared JVM: the page is hidden again for later tests
        setHomePageVisible("homepage_off", false);
    }

    /** As a saved config file that the app loads at its start sets it. */
    private static void setHomePageVisible(String file, boolean visible) throws Exception {
        File dir = new File(AppLocator.file().getRootPath().concat("config_file/"));
        dir.mkdirs();
        Files.write(new File(dir, file).toPath(),
                ("{\"discovery_homepage_visible\":\"" + visible + "\"}").getBytes(StandardCharsets.UTF_8));
        ConfigManager.getInstance().loadSavedConfigs();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && ConfigManager.getInstance().getValue("discovery_homepage_visible", !visible) != visible; ) {
            Thread.sleep(20);
        }
        new File(dir, file).delete();
    }

    @Test
    public void homeLinkListsTheUsersPublishedNotes() throws Exception {
        AtomicReference<String> asked = new AtomicReference<>();
        discovery = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        discovery.createContext("/third/discovery/client/restful/public/blog-user/homepage", exchange -> {
            asked.set(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"hasMoreNote\":false,\"blogUser\":{\"nickname\":\"Lin\"},"
                    + "\"blogNote\":[{\"noteGuid\":\"n-1\",\"shareInfo\":{\"title\":\"Spring walks\"}}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        discovery.start();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4796);
        account.getSessionInfo().setServiceUrl("http://localhost:" + discovery.getAddress().getPort(), true);
        setHomePageVisible("homepage_on", true);

        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://openDiscoveryHomePage?userID=77");
        assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();

        RecyclerView notes = page.findViewById(R.id.open_note_rv);
        // the header, one note and the list's end
        for (long end = System.currentTimeMillis() + 5000;
                notes.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, notes.getAdapter().getItemCount());
        assertTrue(asked.get(), asked.get().contains("userId=77"));
        assertFalse(page.isFinishing());
    }
}
