/*
 * Tests the sign-in screen and the sign-in request under Robolectric. Two public helpers are
 * reused by other tests: signIn agrees to the privacy terms and calls LandingActivity.signIn with
 * a fixed password, and serveUserStore starts a loopback HTTP server that speaks the Thrift binary
 * protocol at /edam/user and selects it as the only bootstrap profile. A test that needs the
 * service stores that server in userStore, and noServiceProfile stops it and clears the profile
 * afterwards. The tests cover launch with no account, token storage, two-step verification,
 * password reset, mobile sign-up, WeChat without its app, and the single sign-on redirect.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.AppPrefs;
import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.auth.BootstrapInfo;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteSession;
import com.evernote.thrift.TApplicationException;
import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TMessage;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TStruct;
import com.evernote.thrift.protocol.TType;
import com.evernote.thrift.transport.TIOStreamTransport;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.voicenote.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sign-in screen: how the program opens it with no account, and the sign-in it makes. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityV7Test {

    /**
     * This is set only by tests that start a server; the after-method stops it when it is not
     * null.
     */
    private HttpServer userStore;

    /** As on a device without the store's billing service: binding to it fails (the host binds it with a null binder). */
    @Before
    public void noBillingService() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
        // declareActionUnbindable makes bindService for this action fail, as it would on a device
        // without the billing service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    @After
    public void noServiceProfile() {
        // The singleton profile manager would otherwise keep pointing later tests at this test's
        // port.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (userStore != null) {
            userStore.stop(0);
        }
    }

    @Test
    public void mainScreenWithoutAccountOpensSignIn() {
        Intent intent = new Intent("com.obnevio.voicenote.action.DUMMY_ACTION");
        // setClass makes the intent explicit to the main activity, while the custom action stays
        // as given.
        intent.setClass(RuntimeEnvironment.getApplication(), VoiceMainActivity.class);
        VoiceMainActivity main = Robolectric.buildActivity(VoiceMainActivity.class, intent).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
        // With no account, the main screen starts the landing screen and finishes itself.
        assertTrue(main.isFinishing());

        // The landing screen is built from the exact intent the main screen started.
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class, next).setup().get();
        assertFalse(landing.isFinishing());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.landing_visual_section).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.landing_original_view).getVisibility());
        // not a debug build: its test entries stay hidden
        assertFalse(landing.findViewById(R.id.test_settings).isShown());
    }

    @Test
    public void signInStoresATokenThatReadsBack() throws Exception {
        User user = new User();
        user.setId(4201);
        user.setUsername("traveller");
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=1069:token");
        auth.setCurrentTime(1000L);
        auth.setExpiration(1000L + 86400000L);
        // The expiration is one day (86,400,000 ms) after the stated current time.
        auth.setUser(user);
        // Only authenticateLongSessionV2 is answered; every other call gets an unknown-method
        // error.
        userStore = serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        Intent result = signIn("traveller");

        // The status must be 1. The "error" extra is the assertion message, so a failure shows the
        // error text from the result.
        assertEquals(result.getStringExtra("error"), 1, result.getIntExtra("status", 0));
        AbstractAccount account = AppLocator.accountManager().getAccountFromIntent(result);
        assertEquals("traveller", account.getSessionInfo().getUsername());
        // The stored token must match the one the service sent, character for character.
        assertEquals("S=s1:U=1069:token", account.getSessionInfo().getAuthToken());
    }

    @Test
    public void anAccountWithTwoStepVerificationIsAskedForItsCode() throws Exception {
        // This blob has no user, requires a second factor and gives a delivery hint. Its
        // expiration is ten minutes (600,000 ms) after its current time.
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=1070:partial");
        auth.setCurrentTime(1000L);
        auth.setExpiration(1000L + 600000L);
        auth.setSecondFactorRequired(true);
        auth.setSecondFactorDeliveryHint("(***) ***-**42");
        // The screen is built before the server starts, and the profile is selected before
        // loginAction sends anything.
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        userStore = serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        // Without this agreement flag, no request goes out.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy_policy_is_agree", true);

        EvernoteSession.AuthExtras credentials = new EvernoteSession.AuthExtras();
        credentials.username = "traveller";
        credentials.password = "secret";
        landing.loginAction(credentials);

        // The sign-in runs on its own thread and answers with a broadcast to the screen.
        long end = System.currentTimeMillis() + 30000;
        // Each pass sleeps 50 ms and advances the main looper 50 ms, for up to 30 s, until the
        // two-factor fragment is added.
        while (landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(landing.getSupportFragmentManager().findFragmentByTag(LandingActivity.TWO_FACTOR_FRAGMENT_TAG));
        assertFalse(landing.isFinishing());
        // A sign-in that still needs a second factor must not register an account.
        assertFalse(AppLocator.accountManager().hasAccounts());
    }

    @Test
    public void forgotPasswordOnTheSignInPageOpensThePasswordReset() {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // what the landing page's sign-in button does for a known email
        landing.showLoginPage(false, true, false, false, false);
        // Advancing one second lets the page change's delayed work run before the login fragment's
        // views are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The reset link on the login page must add ResetPasswordFragment under
        // "RESET_FRAGMENT_TAG".
        landing.getLoginFragment().getView().findViewById(R.id.landing_reset_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(landing.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG") instanceof ResetPasswordFragment);
    }

    @Test
    public void anUnknownPhoneNumberOpensTheMobileSignUp() {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // what the landing page does when the service knows no account for the number
        landing.showMobilePage();
        // Advancing one second lets the page change finish so the page fragment exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Page index 2 of the state fragment must be the mobile sign-up fragment, with its view
        // already created.
        Object page = landing.getStateFragment().getPageFragment(2);
        assertTrue(page instanceof MobileCreateFragment);
        assertNotNull(((MobileCreateFragment<?>) page).getView());
    }

    @Test
    public void weChatSignInWithoutTheWeChatAppAsksToInstallIt() {
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        // Idling lets the landing fragment finish its setup before its WeChat button is used.
        shadowOf(Looper.getMainLooper()).idle();

        // The WeChat app is not installed in the test environment, so the click must only show the
        // install toast.
        landing.getBobLandingFragment().getView().findViewById(R.id.sign_in_with_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(landing.getString(R.string.wechat_please_install), ShadowToast.getTextOfLatestToast());
        assertFalse(AppLocator.accountManager().hasAccounts());
    }

    @Test
    public void continueWithTheEmailOfASingleSignOnAccountOpensItsSignOn() throws Exception {
        // The flag is set before the screen is built, so the continue step may send its request.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy_policy_is_agree", true);
        LandingActivityV7 landing = Robolectric.buildActivity(LandingActivityV7.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getLoginInfo answers with the SSO status and null other fields, which must send the
        // email to single sign-on.
        userStore = serveUserStore(Collections.singletonMap("getLoginInfo", new LoginInfo(LoginStatus.SSO, null, null)));

        View page = landing.getBobLandingFragment().getView();
        ((TextView) page.findViewById(R.id.landing_email)).setText("ana@example.com");
        page.findViewById(R.id.continue_button).performClick();
        Intent next = null;
        // The login-info request and the start that follows happen off the main thread, so the
        // loop polls every 20 ms for up to 30 s.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(landing).getNextStartedActivity();
        }

        assertEquals(SSOBobActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ana@example.com", next.getStringExtra("username"));
        // The service host extra must be this server's host and port, which shows the redirect
        // used the selected profile.
        assertEquals("localhost:" + userStore.getAddress().getPort(), next.getStringExtra("EXTRA_SERVICE_HOST"));
    }

    /** The sign-in's own call with a password. */
    public static Intent signIn(String username) {
        // The user agreed to the privacy terms on the splash page; until then no request goes out.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "sp_privacy_policy_is_agree", true);
        EvernoteSession.AuthExtras credentials = new EvernoteSession.AuthExtras();
        credentials.username = username;
        credentials.password = "secret";
        // LandingActivity.signIn returns the result intent that callers read for the status and
        // the signed-in account.
        return LandingActivity.signIn(RuntimeEnvironment.getApplication(), credentials);
    }

    /**
     * A user store on this machine, selected as the service: each named call answers with its
     * result, any other call with an error.
     */
    public static HttpServer serveUserStore(Map<String, ?> answers) throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        HttpServer userStore = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        userStore.createContext("/edam/user", exchange -> {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try {
                // The whole body is read and then parsed; readMessageBegin yields the called
                // method's name and sequence id.
                TProtocol in = new TBinaryProtocol(new TIOStreamTransport(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())));
                TMessage call = in.readMessageBegin();
                TProtocol out = new TBinaryProtocol(new TIOStreamTransport(reply));
                // The answer is looked up by method name; a missing name, or a null value, takes
                // the error branch.
                Object answer = answers.get(call.name);
                if (answer != null) {
                    // The reply repeats the call's sequence id so the client accepts it as the
                    // answer to its request.
                    out.writeMessageBegin(new TMessage(call.name, TMessage.REPLY, call.seqid));
                    out.writeStructBegin(new TStruct(call.name + "_result"));
                    // a struct answer, or a yes/no one
                    out.writeFieldBegin(new TField("success", answer instanceof Boolean ? TType.BOOL : TType.STRUCT, (short) 0));
                    if (answer instanceof Boolean) {
                        out.writeBool((Boolean) answer);
                    } else {
                        // Reflection calls the answer's own write(TProtocol). An answer type
                        // without that method throws NoSuchMethodException, which the catch below
                        // turns into an IOException.
                        answer.getClass().getMethod("write", TProtocol.class).invoke(answer, out);
                    }
                    out.writeFieldEnd();
                    // writeFieldStop ends the result struct's field list, as the Thrift binary
                    // protocol requires before the struct ends.
                    out.writeFieldStop();
                    out.writeStructEnd();
                } else {
                    // An unanswered name gets an EXCEPTION message carrying an UNKNOWN_METHOD
                    // TApplicationException, which the client raises as an error.
                    out.writeMessageBegin(new TMessage(call.name, TMessage.EXCEPTION, call.seqid));
                    new TApplicationException(TApplicationException.UNKNOWN_METHOD, call.name).write(out);
                }
                out.writeMessageEnd();
            } catch (Exception e) {
                // The exchange handler may throw only IOException, so other failures are wrapped.
                // The exchange then ends without a response.
                throw new java.io.IOException(e);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/x-thrift");
            // The response is sent with its exact length, since the whole reply is already
            // buffered.
            exchange.sendResponseHeaders(200, reply.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply.toByteArray());
            }
        });
        // each exchange on its own thread, so a connection that never sends a request holds no other
        userStore.setExecutor(Executors.newCachedThreadPool());
        // The executor must be set before start(), as the JDK's HttpServer requires.
        userStore.start();

        BootstrapProfile profile = new BootstrapProfile();
        profile.setName("Evernote");
        // The profile's host is localhost with the chosen port, so every service call that uses
        // the selected profile reaches this server.
        profile.setSettings(new ProfileSettingsInfo("localhost:" + userStore.getAddress().getPort(), null, null, null));
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(Collections.singletonList(profile));
        // This single-profile wrapper stays installed on the singleton until a test's after-method
        // clears it.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(new BootstrapSession.BootstrapInfo(null, info));
        // The server is returned so the caller can stop it after the test.
        return userStore;
    }
}
