/*
 * Checks, under Robolectric, that the password step of account deletion asks the service to
 * reauthenticate the signed-in user with the typed password, and then opens the next deletion
 * screen carrying the same deletion parameter. The test signs in against the Thrift user store
 * that LandingActivityV7Test.serveUserStore runs on loopback. It reads the outgoing request from
 * the intents that the QueuedWork shadow records, runs that request, and drains the main looper
 * before it checks the started activity. Teardown clears the bootstrap wrapper and stops the
 * server, so later tests do not select this test's port as their service.
 */
package com.evernote.ui.expungeuser.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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

import java.util.Collections;

/** The password step of deleting the account, opened as the account step opens it. */
@RunWith(RobolectricTestRunner.class)
public class VerifyPasswordActivityTest {

    /**
     * The test starts this local user store; tearDown checks it for null before stopping it,
     * because it stays null if the test fails before the server starts.
     */
    private HttpServer userStore;

    @Before
    public void freshComponent() throws Exception {
        // The locator keeps its component and accounts in static state, so it is rebuilt before
        // each test to keep accounts from earlier tests out.
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @After
    public void tearDown() {
        // serveUserStore installs a wrapper on the singleton BootstrapProfileManager. Clearing it
        // here stops the next test from reaching a stopped port, and stop(0) closes the server
        // without waiting.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        if (userStore != null) {
            userStore.stop(0);
        }
    }

    /**
     * With the QueuedWork shadow in place, intents the screen sends are collected in
     * QueuedWork.INTENTS, where the test can read them and later run one.
     */
    @Test
    @Config(shadows = QueuedWork.class)
    public void thePasswordOfTheSignedInAccountIsCheckedAtTheServiceAndOpensTheAccountSummary() throws Exception {
        // the user store of the selected profile is served on this machine, and the account signed in there
        User user = new User();
        // The id 4316 is what the reauthenticate intent must carry later as its "userid" extra.
        user.setId(4316);
        user.setUsername("delia");
        BlobValue auth = new BlobValue();
        auth.setAuthenticationToken("S=s1:U=4316:token");
        auth.setCurrentTime(1000L);
        // The expiration is one day (86,400,000 ms) after the stated current time.
        auth.setExpiration(1000L + 86400000L);
        auth.setUser(user);
        // Only authenticateLongSessionV2 is answered; the server answers any other call with an
        // unknown-method error.
        userStore = LandingActivityV7Test.serveUserStore(Collections.singletonMap("authenticateLongSessionV2", auth));
        LandingActivityV7Test.signIn("delia");
        ExpungeUserParam param = new ExpungeUserParam();
        param.setIdentity("delia");
        param.setIdentityType("USERNAME");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test types into them.
        VerifyPasswordActivity activity = Robolectric.buildActivity(VerifyPasswordActivity.class,
                VerifyPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), "delia", param)).setup().get();

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret");
        // The confirm click queues the reauthenticate request, and the last recorded intent is the
        // one the test inspects.
        activity.findViewById(R.id.tv_confirm).performClick();
        Intent sent = QueuedWork.INTENTS.get(QueuedWork.INTENTS.size() - 1);
        assertEquals("com.obnevio.voicenote.action.REAUTHENTICATE_FOR_EXPUNGE_USER", sent.getAction());
        assertEquals(4316, sent.getIntExtra("userid", 0));
        assertEquals("secret", sent.getStringExtra("password"));
        // The queued request is run, and then the main looper is drained so any work posted back
        // to the main thread finishes before the started activity is read.
        QueuedWork.runLastOnEvernoteService();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyUserInfoActivity.class.getName(), next.getComponent().getClassName());
        // The deletion parameter travels under "expunge_user_param_extra", and its identity must
        // be the username the test set.
        assertEquals("delia", ((ExpungeUserParam) next.getSerializableExtra("expunge_user_param_extra")).getIdentity());
    }
}
