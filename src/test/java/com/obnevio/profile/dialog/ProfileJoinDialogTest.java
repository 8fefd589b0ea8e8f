/*
 * Follows join links through URIBrokerActivity against one local HttpServer, which serves both the
 * user store for sign-in and the privilege endpoints. Sign-in stores a bootstrap profile whose
 * service URL points at that server, so the link handler's privilege calls get the answers served
 * here. The two tests differ in the served privilege value and in whether the link carries owner
 * ids. One ends in the ask-permission dialog and a notification request, the other in a join
 * request and the note opening. Handlers record request bodies into queues, which the tests poll
 * while idling the main looper.
 */
package com.obnevio.profile.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.bootstrap.BootstrapDeeplinkHandlerTest;

import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.BootstrapManager;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.landing.LandingActivityV7Test;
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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A join link of a note the user may only ask for: the dialog offers to ask the space's owner, and its OK sends the request. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJoinDialogTest {

    /**
     * Created during sign-in by the user store helper and extended with privilege paths by serve;
     * stopped after each test.
     */
    private HttpServer service;

    @Before
    public void setUp() throws Exception {
        // Resets the app component and the activity tracker so accounts and started activities
        // from an earlier test do not carry over.
        AppLocator.resetComponent();
        BootstrapDeeplinkHandlerTest.freshActivityTracker();
    }

    @After
    public void stopServer() {
        // Clears the bootstrap wrapper on the shared profile manager so the profile stored in one
        // test does not carry into the next.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (service != null) {
            service.stop(0);
        }
    }

    @Test
    public void anOutsiderAsksTheSpaceOwnerForPermission() throws Exception {
        // signed in to the China service, as its sign-in stores the profile
        Application app = signInToTheChinaService(6302, "mei");
        // Receives the body of each permission request the server gets.
        BlockingQueue<String> notified = new LinkedBlockingQueue<>();
        // A null queue means the privilege fetch's request body is read but not recorded.
        serve("/third/privilege/fetchSharedPublicLinkPrivilege", "{\"code\":200,\"data\":{\"userRole\":0,\"privilege\":1,\"guid\":\"n-2\"}}", null);
        serve("/third/privilege/sendNotification", "{\"code\":200}", notified);

        // The link names owner 7 and space owner 9; the request later asserted goes to 9.
        open(app, "yxbj://profile/joinGroup?guid=n-2&shardId=s1&ownerId=7&spaceOwnerId=9");

        String title = app.getString(R.string.dialog_apply_permission_title);
        AlertDialog dialog = null;
        // Polls for up to 30 seconds, advancing the looper clock 20 ms each round, until the
        // latest alert dialog is a showing ProfileJoinDialog for note n-2 with the permission
        // title.
        for (long end = System.currentTimeMillis() + 30000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest instanceof ProfileJoinDialog && latest.isShowing() && "n-2".equals(((ProfileJoinDialog) latest).getGuid())
                    && title.equals(String.valueOf(shadowOf(latest).getTitle()))) {
                dialog = latest;
            }
        }
        assertNotNull("no permission dialog", dialog);

        // The positive button is the OK that sends the permission request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String request = null;
        // poll itself waits 20 ms on the queue, so this loop needs no sleep in its header.
        for (long end = System.currentTimeMillis() + 30000; request == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            request = notified.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no permission request", request);
        // The request must name the note, subType 6, the link's space owner 9 as the only
        // receiver, and the signed-in user's email built from the name mei.
        assertTrue(request, request.contains("\"guid\":\"n-2\"") && request.contains("\"subType\":\"6\"")
                && request.contains("\"receiverId\":[\"9\"]") && request.contains("mei@example.com"));
    }

    @Test
    public void aJoinLinkWithoutAnOwnerIdOpensTheJoinedNote() throws Exception {
        Application app = signInToTheChinaService(6303, "lan");
        // Receives the body of the join request.
        BlockingQueue<String> joined = new LinkedBlockingQueue<>();
        // an outsider whom the link lets join: the join succeeds
        serve("/third/privilege/fetchSharedPublicLinkPrivilege", "{\"code\":200,\"data\":{\"userRole\":0,\"privilege\":2,\"guid\":\"n-3\"}}", null);
        serve("/third/privilege/joinSharedNote", "{\"code\":200}", joined);

        // the link names no owner
        open(app, "yxbj://profile/joinGroup?guid=n-3&shardId=s1");

        String request = null;
        for (long end = System.currentTimeMillis() + 30000; request == null && System.currentTimeMillis() < end; ) {
            // the link's handler waits half a second on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The join request arrives only after the handler's delay has passed on the advanced
            // clock.
            request = joined.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no join request", request);
        Intent note = null;
        // Started activities are drained one at a time until the note screen appears; any other
        // starts on the way are skipped.
        for (long end = System.currentTimeMillis() + 30000; note == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && ActivityRouter.INSTANCE.getNewNoteAloneActivity().getName().equals(started.getComponent().getClassName())) {
                note = started;
            }
        }
        assertNotNull("the joined note did not open", note);
        // The note screen gets the link's guid as its note_guid extra.
        assertEquals("n-3", note.getStringExtra("note_guid"));
    }

    /** Signs the user in through the served user store, to the China service that it also serves. */
    private Application signInToTheChinaService(int id, String name) throws Exception {
        User user = new User();
        user.setId(id);
        user.setUsername(name);
        user.setEmail(name + "@example.com");
        BlobValue auth = new BlobValue();
        // The token carries shard s1, the same shardId the links pass, and the user id.
        auth.setAuthenticationToken("S=s1:U=" + id + ":token");
        auth.setCurrentTime(1000L);
        // The session is valid for one day after the given current time: 1000 + 86400000 ms.
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        // The user store answers authenticateLongSessionV2 with this blob, so sign-in yields this
        // user; the same server later takes the privilege paths that serve registers.
        service = LandingActivityV7Test.serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        Application app = RuntimeEnvironment.getApplication();
        BootstrapProfile china = new BootstrapProfile();
        china.setName("Evernote-China");
        // The profile's service URL is the same server, so calls made for this account reach the
        // paths served here.
        china.setSettings(new ProfileSettingsInfo("http://127.0.0.1:" + service.getAddress().getPort(), null, null, null));
        // The profile is attached to the session of the account that the sign-in intent names.
        BootstrapManager.setAccountBootstrapProfile(app,
                AppLocator.accountManager().getAccountFromIntent(LandingActivityV7Test.signIn(name)).getSessionInfo(), china, null);
        return app;
    }

    /** Opens the link as a tap on it does: through the activity that takes it. */
    private static void open(Application app, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The handling activity is resolved through the package manager, as a tap on the link
        // would resolve it, and then set explicitly on the intent.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // setup runs the broker through create, start and resume, which is where it takes the
        // link.
        Robolectric.buildActivity(URIBrokerActivity.class, view).setup();
    }

    /**
     * Reads the whole request body before replying, records it when a queue is given, then replies
     * 200 with the fixed answer.
     */
    private void serve(String path, String answer, BlockingQueue<String> bodies) {
        service.createContext(path, exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (bodies != null) {
                bodies.add(body);
            }
            byte[] reply = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
    }
}
