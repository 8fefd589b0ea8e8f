/*
 * Drives deep links through the manifest the way the system opens them. Each test checks that the
 * view intent resolves to the link broker, addresses the intent to it, builds that activity and
 * then pumps the main looper until the effect shows. The effect is the web screen for a push
 * notification link, a locked-space dialog for a space join, or the shared note for a group join.
 * A loopback HttpServer kept in spaces plays the remote service, and china points the signed-in
 * account's profile at its port. For that reason the server has to be started before china is
 * called. After each test the bootstrap wrapper is cleared and the server stopped.
 */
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

import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapManager;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.landing.LandingActivityV7Test;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import e.s.q.client.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Retrofit;

/** Links opened by the system through the app's link broker: a push notification's detail, a space join. */
@RunWith(RobolectricTestRunner.class)
public class SchemeHandlerTest {

    /**
     * The current test's loopback server; it stays null in a test that starts none, which
     * stopServer allows for.
     */
    private HttpServer spaces;

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @After
    public void stopServer() {
        // Cleared after every test, so the next test's sign-in does not find this test's bootstrap
        // wrapper.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (spaces != null) {
            // A delay of 0 closes the server at once without waiting for open exchanges.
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
        // Resolving first proves that the manifest's filter sends this scheme to the broker, not
        // only that the broker handles it when addressed.
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        // From here the intent is addressed to the resolved broker, so buildActivity gets the same
        // intent the system would deliver.
        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());

        // 800 ms of looper time lets the broker's delayed step start the web screen after the
        // launcher's start, which was already taken above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page went into the query through Uri.encode and must come back decoded, as the same
        // Uri, in EXTRA_URI.
        assertEquals(Uri.parse(page), web.getParcelableExtra("EXTRA_URI"));
    }

    @Test
    public void aSpaceJoinLinkAsksTheSpaceServiceAndShowsThatTheSpaceIsLocked() throws Exception {
        AtomicReference<String> auth = new AtomicReference<>();
        // The server must run before china, which reads its port.
        serveLockedSpace(auth);
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6105);
        china(account);
        // the API client is set for this account's service, as a new process builds it
        Retrofit built = RetrofitClient.INSTANCE.getRetrofit();
        // The cached client in the static retrofit field is swapped for a copy whose base URL is
        // the account's service URL. newBuilder keeps the built client's other settings.
        ReflectionHelpers.setStaticField(RetrofitClient.class, "retrofit",
                built.newBuilder().baseUrl(account.getSessionInfo().getServiceUrl()).build());
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yinxiangbiji://velvitra/join?guid=sp-1&timestamp=1&key=k1&channel=wechat"));
        ResolveInfo broker = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(URIBrokerActivity.class.getName(), broker.activityInfo.name);

        view.setClassName(app, broker.activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        // after a second's wait the join asks the service; its answer "locked" shows in a dialog
        AlertDialog dialog = awaitLatestDialog(app.getString(R.string.co_space_locked));
        assertEquals(app.getString(R.string.co_space_locked), String.valueOf(shadowOf(dialog).getTitle()));
        assertTrue(dialog.isShowing());
        // The auth header of the permission request must carry the token of user 6105, the user
        // signed in above.
        assertEquals("S=s1:U=6105", auth.get());
    }

    @Test
    public void aSpaceJoinLinkReachesTheServiceWhenTheApiClientWasFirstUsedSignedOut() throws Exception {
        // the API client is first used while no one is signed in; the user signs in after that
        RetrofitClient.INSTANCE.getRetrofit();
        // This test does not check the header, so a throwaway reference takes it.
        serveLockedSpace(new AtomicReference<>());
        Application app = RuntimeEnvironment.getApplication();
        china(AccountInfoPreferenceFragmentTest.signIn(6107));
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("yinxiangbiji://velvitra/join?guid=sp-1&timestamp=1&key=k1&channel=wechat"));
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
        String locked = app.getString(R.string.co_space_locked);
        assertEquals(locked, String.valueOf(shadowOf(awaitLatestDialog(locked)).getTitle()));
    }

    /** The space service, answering each join permission question with "locked"; auth gets the asker's token. */
    private void serveLockedSpace(AtomicReference<String> auth) throws Exception {
        // Port 0 lets the system pick a free port; china reads it back through getAddress.
        spaces = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool answers off the test thread, which is busy pumping the looper and sleeping
        // while the app waits for the answer.
        spaces.setExecutor(Executors.newCachedThreadPool());
        spaces.createContext("/third/cooperation-space/velvitra/getJoinPermission", exchange -> {
            // getFirst gives null when the request has no auth header, and the test's assertion
            // then fails on that null.
            auth.set(exchange.getRequestHeaders().getFirst("auth"));
            // A status of 0 with joinPermission 2 is the answer that the tests expect the app to
            // show as the locked dialog.
            byte[] body = "{\"commonResponse\":{\"status\":0},\"joinPermission\":2}".getBytes(StandardCharsets.UTF_8);
            // The response is sent with its exact body length, and closing the body stream ends
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        spaces.start();
    }

    /** Waits up to 30 s for the latest dialog to have the title, and returns it. */
    private static AlertDialog awaitLatestDialog(String title) throws InterruptedException {
        // The loop ends when 30 s have passed or when the latest alert dialog has the title. Each
        // round idles the looper and then sleeps 20 ms. On timeout it returns whatever dialog is
        // latest, possibly null or one with another title, and the caller's assertion then fails.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
                && !(ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aGroupJoinLinkOfACollaboratorOpensTheSharedNote() throws Exception {
        User user = new User();
        user.setId(6106);
        user.setUsername("lin");
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=6106:token");
        auth.setCurrentTime(1000L);
        // Expiry is the blob's current time plus 86,400,000 ms, one day, so the session is still
        // valid against the blob's own clock of 1000 ms.
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        // The user store that signIn uses also becomes this test's service: the privilege path is
        // added to the same server, and china points the account at it.
        spaces = LandingActivityV7Test.serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        AtomicReference<String> asked = new AtomicReference<>();
        spaces.createContext("/third/privilege/fetchSharedPublicLinkPrivilege", exchange -> {
            // The request body is kept as text, to check that it names note n-1.
            asked.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // The answer gives userRole 2 for note n-1, the role for which the test expects the
            // note to open on its own.
            byte[] body = "{\"code\":200,\"data\":{\"userRole\":2,\"guid\":\"n-1\"}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // The account is taken from the intent that the served sign-in returns.
        china(AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn("lin")));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("yxbj://profile/joinGroup?guid=n-1&shardId=s1&ownerId=7"));
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();

        // half a second later the service is asked what the user may do; a collaborator's note opens
        Intent note = null;
        // Each round passes 20 ms of looper time and takes the next started activity, skipping
        // any, such as the launcher's, without note_guid n-1. If none comes within 30 s, note
        // stays null and the test fails on the next assertion.
        for (long end = System.currentTimeMillis() + 30000; note == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && "n-1".equals(started.getStringExtra("note_guid"))) {
                note = started;
            }
        }
        assertEquals(ActivityRouter.getNewNoteAloneActivity().getName(), note.getComponent().getClassName());
        // The body is also passed as the assertion message, so a failure prints what was sent.
        assertTrue(asked.get(), asked.get().contains("\"guid\":\"n-1\""));
    }

    /** The China service's profile, as a sign-in there stores it, with this test's server as the service. */
    private void china(AbstractAccount account) {
        BootstrapProfile china = new BootstrapProfile();
        china.setName("Evernote-China");
        // The loopback URL is the settings' first value, so spaces must already be started when
        // this runs.
        china.setSettings(new ProfileSettingsInfo("http://127.0.0.1:" + spaces.getAddress().getPort(), null, null, null));
        BootstrapManager.setAccountBootstrapProfile(RuntimeEnvironment.getApplication(), account.getSessionInfo(), china, null);
    }
}
