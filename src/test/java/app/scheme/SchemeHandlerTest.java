package app.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import app.bootstrap.BootstrapDeeplinkHandlerTest;

import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapManager;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.URIBrokerActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Links opened by the system through the app's link broker: a push notification's detail, a space join. */
@RunWith(RobolectricTestRunner.class)
public class SchemeHandlerTest {

    private HttpServer spaces;

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @After
    public void stopServer() {
        if (spaces != null) {
            spaces.stop(0);
        }
    }

    @Test
    public void aNotificationDetailLinkBringsTheAppForwardThenOpensItsPageInTheWebScreen() {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoPreferenceFragmentTest.signIn(6104);
        String page = "https://www.example.com/news/1";
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("xg_voicenote://com.xg.push/notify_detail?url=" + Uri.encode(page)));
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Uri.parse(page), web.getParcelableExtra("EXTRA_URI"));
    }

    @Test
    public void aSpaceJoinLinkAsksTheSpaceServiceAndShowsThatTheSpaceIsLocked() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        spaces = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        spaces.createContext("/third/cooperation-space/velvitra/getJoinPermission", exchange -> {
            auth.set(exchange.getRequestHeaders().getFirst("auth"));
            byte[] body = "{\"commonResponse\":{\"status\":0},\"joinPermission\":2}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        spaces.start();
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6105);
        // the China service's profile, as a sign-in there stores it
        BootstrapProfile china = new BootstrapProfile();
        china.setName("Evernote-China");
        china.setSettings(new ProfileSettingsInfo("http://127.0.0.1:" + spaces.getAddress().getPort(), null, null, null));
        BootstrapManager.setAccountBootstrapProfile(app, account.getSessionInfo(), china, null);
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yinxiangbiji://velvitra/join?guid=sp-1&timestamp=1&key=k1&channel=wechat"));
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        // after a second's wait the join asks the service; its answer "locked" shows in a dialog
        String locked = app.getString(R.string.co_space_locked);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && !(ShadowAlertDialog.getLatestAlertDialog() != null
                && locked.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(locked, String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(dialog.isShowing());
        assertEquals("S=s1:U=6105", auth.get());
    }
}
