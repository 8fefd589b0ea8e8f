/*
 * Tests the last deletion screen in two cases. In the first, an account whose phone field shows
 * the unbound text is expunged at the local user store; the success dialog appears, and its
 * positive button sends the log-out intent. In the second, the third-party endpoint reports a
 * WeChat binding, and the nickname it returns is shown and also saved in the account settings.
 * Both tests use serveUserStoreFor, which adds a sign-in answer and starts the local Thrift
 * server, and signInAndOpen, which signs in and builds the screen. Replies arrive on other
 * threads, so each test polls for up to 30 s and idles the main looper between sleeps.
 */
package com.evernote.ui.expungeuser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.account.User;
import com.evernote.auth.BlobValue;
import com.evernote.auth.ExpungeUserParam;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.helper.BootstrapProfileManager;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The last step of deleting the account, opened as the password step opens it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyUserInfoActivityTest {

    /**
     * This is null until a test starts its server; tearDown stops it only when it is set.
     */
    private HttpServer userStore;

    @Before
    public void freshComponent() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @After
    public void tearDown() {
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (userStore != null) {
            userStore.stop(0);
        }
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void aFreeAccountIsDeletedAtTheServiceAndThenSignedOut() throws Exception {
        // the account signed in at a user store served on this machine, which deletes it when asked
        Map<String, Object> answers = new HashMap<>();
        // A Boolean answer is written as a BOOL "success" field by serveUserStore, so expungeUser
        // replies true.
        answers.put("expungeUser", true);
        // Each test uses its own user id (4317 here, 4318 below).
        userStore = serveUserStoreFor(4317, answers);
        VerifyUserInfoActivity activity = signInAndOpen();
        // The phone field shows the unbound text because no phone binding is reported.
        assertEquals(activity.getString(R.string.expunge_user_unbound),
                ((TextView) activity.findViewById(R.id.tv_phone_number)).getText().toString());

        activity.findViewById(R.id.tv_expunge_user).performClick();
        Dialog done = null;
        // The delete request finishes on another thread. The loop idles the main looper every 20
        // ms for up to 30 s until some dialog becomes the latest.
        for (long end = System.currentTimeMillis() + 30000; done == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            done = ShadowDialog.getLatestDialog();
        }
        // android.R.id.message is the message view of an AlertDialog, and it must show the success
        // string.
        assertEquals(activity.getString(R.string.expunge_user_success),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) done).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's handling, after which the most recent recorded intent must be
        // the log-out action.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.obnevio.voicenote.action.LOG_OUT", QueuedWork.INTENTS.get(QueuedWork.INTENTS.size() - 1).getAction());
    }

    @Test
    public void theWechatNicknameOfABoundAccountIsShownAndKept() throws Exception {
        // The empty map means only sign-in is answered at /edam/user; the binding check goes to
        // the extra context below.
        userStore = serveUserStoreFor(4318, new HashMap<>());
        // the service answers that the account is bound to WeChat, and not to Apple
        userStore.createContext("/third/auth/v1/checkBindStatusByAuthToken", exchange -> {
            // The request body is read in full. Only a body that contains the quoted "weixin"
            // value gets the nickname, and any other, such as an Apple check, gets a code 404
            // body. Both replies are sent with HTTP status 200.
            String asked = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = (asked.contains("\"weixin\"") ? "{\"code\":200,\"content\":{\"nickname\":\"Edda W\"}}"
                    : "{\"code\":404}").getBytes(StandardCharsets.UTF_8);
            // The length passed is the exact byte count, so the client reads a body of fixed size.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        VerifyUserInfoActivity activity = signInAndOpen();

        TextView wechat = activity.findViewById(R.id.tv_wechat);
        // contentEquals compares against the view's CharSequence directly. The loop stops once the
        // nickname shows or 30 s pass.
        for (long end = System.currentTimeMillis() + 30000; !"Edda W".contentEquals(wechat.getText())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Edda W", wechat.getText().toString());
        // The nickname must also be stored in the signed-in account's settings, not just shown.
        assertEquals("Edda W", AppLocator.accountManager().getAccount().getSettings().userWechatNickname.get());
    }

    /** A user store served on this machine that signs "edda" in under that id, and gives these answers too. */
    private static HttpServer serveUserStoreFor(int id, Map<String, Object> answers) throws Exception {
        // The same user is built for each test with its own id, and the token text is built from
        // that id.
        User user = new User();
        user.setId(id);
        user.setUsername("edda");
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=" + id + ":token");
        auth.setCurrentTime(1000L);
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        // This put changes the caller's map, so the map passed in must be mutable; both callers
        // pass a HashMap.
        answers.put("authenticateLongSessionV2", auth);
        return LandingActivityV7Test.serveUserStore(answers);
    }

    /** Signs "edda" in and opens the screen as the password step does. */
    private static VerifyUserInfoActivity signInAndOpen() throws Exception {
        // Signs in with the fixed password through the landing helper, which also records
        // agreement to the privacy terms.
        LandingActivityV7Test.signIn("edda");
        // a device with its storage mounted (else the screen shows the storage error first)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ExpungeUserParam param = new ExpungeUserParam();
        param.setIdentity("edda");
        param.setIdentityType("USERNAME");
        // The intent comes from the screen's own createIntent, with only the deletion parameter.
        return Robolectric.buildActivity(VerifyUserInfoActivity.class,
                VerifyUserInfoActivity.createIntent(RuntimeEnvironment.getApplication(), param)).setup().get();
    }
}
