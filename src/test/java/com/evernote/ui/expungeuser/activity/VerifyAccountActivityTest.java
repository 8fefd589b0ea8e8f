/*
 * Tests the first step of deleting the account under Robolectric. One test confirms with an empty
 * name and expects a dialog whose message is the invalid account string. The other serves a local
 * user store whose getLoginInfo reports a password login for an email identity. It enters that
 * identity, confirms, and polls until the password step starts with the name and an identity
 * parameter. The server lives in a field so the after-test hook can stop it, and that hook also
 * clears the shared profile manager's bootstrap wrapper.
 */
package com.evernote.ui.expungeuser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.account.IdentityType;
import com.evernote.auth.ExpungeUserParam;
import com.evernote.auth.LoginIdentity;
import com.evernote.auth.LoginInfo;
import com.evernote.auth.LoginStatus;
import com.evernote.auth.ProfileSharingView;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

/** The first step of deleting the account: the entered account is looked up at the service. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountActivityTest {

    /**
     * Set only by the test that starts a server and null otherwise, which tearDown checks.
     */
    private HttpServer userStore;

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @After
    public void tearDown() {
        // The profile manager is a shared instance, so its wrapper is cleared to keep the next
        // test from inheriting this one's.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
        // Stops with no delay so the port is freed at once.
        if (userStore != null) {
            userStore.stop(0);
        }
    }

    @Test
    public void confirmingWithoutANameShowsInvalidAccount() {
        AccountInfoPreferenceFragmentTest.signIn(4313);
        // a device with its storage mounted (else the screen shows the storage error first)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the settings' delete-account entry starts it (AccountExpungeClickListener)
        VerifyAccountActivity activity = Robolectric.buildActivity(VerifyAccountActivity.class,
                VerifyAccountActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        // Confirms with the name field left empty.
        activity.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The latest dialog shown anywhere, or null if none was.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The message view is found by the platform's message id.
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.invalid_account), message.getText().toString());
    }

    @Test
    public void anAccountThatSignsInWithAPasswordGoesOnToThePasswordStep() throws Exception {
        AccountInfoPreferenceFragmentTest.signIn(4314);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the service (the selected profile's host, served on this machine) knows the account
        LoginIdentity identity = new LoginIdentity();
        identity.setContent("ana@example.com");
        identity.setType(IdentityType.EMAIL);
        ProfileSharingView identityInfo = new ProfileSharingView();
        identityInfo.setIdentity(identity);
        // A PASSWORD login status is the case expected to lead on to the password step.
        LoginInfo info = new LoginInfo(LoginStatus.PASSWORD, null, null);
        info.setIdentityInfo(identityInfo);
        // Serves getLoginInfo with the info built above.
        userStore = LandingActivityV7Test.serveUserStore(Collections.singletonMap("getLoginInfo", info));
        VerifyAccountActivity activity = Robolectric.buildActivity(VerifyAccountActivity.class,
                VerifyAccountActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        ((TextView) activity.findViewById(R.id.ev_user_name)).setText("ana@example.com");
        activity.findViewById(R.id.tv_confirm).performClick();
        // (the screens that the app starts on its own, such as an upsell, are passed over)
        Intent next = null;
        // Polls up to 30 seconds with 20 ms sleeps. Each round idles the main looper and takes the
        // next started intent, so starts other than the password step are skipped.
        for (long end = System.currentTimeMillis() + 30000; (next == null || !next.getComponent().getClassName()
                .equals(VerifyPasswordActivity.class.getName())) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(VerifyPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The entered name is passed on unchanged.
        assertEquals("ana@example.com", next.getStringExtra("user_name_extra"));
        // The identity parameter travels as a serializable extra and is read back with its content
        // and type.
        ExpungeUserParam param = (ExpungeUserParam) next.getSerializableExtra("expunge_user_param_extra");
        assertEquals("ana@example.com", param.getIdentity());
        // The type string matches the EMAIL identity type of the served login info.
        assertEquals("EMAIL", param.getIdentityType());
    }
}
