/*
 * Points the only bootstrap profile at a loopback port that nothing listens on, registers an
 * account, and opens ClaimContactActivity with an invite code. It then polls until a toast
 * appears. The failed invitation fetch must show the generic error toast, reveal the error view
 * and hide the sender view, while the activity stays open. The after-method clears the bootstrap
 * wrapper so later tests do not inherit the dead port.
 */
package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evernote.auth.BootstrapInfo;
import com.evernote.auth.BootstrapProfile;
import com.evernote.auth.ProfileSettingsInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.BootstrapSession;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

/** The claim-contact screen fetches the invitation of its invite code; a failed fetch shows the error view. */
@RunWith(RobolectricTestRunner.class)
public class ClaimContactActivityTest {

    @Before
    public void freshComponent() {
        // The locator's static component is rebuilt so the account registered below is the only
        // one.
        AppLocator.resetComponent();
    }

    @After
    public void noServiceProfile() {
        // BootstrapProfileManager is a singleton, so the profile set in this test would otherwise
        // persist into the next one.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(null);
    }

    @Test
    public void unreachableServiceShowsTheErrorInPlaceOfTheInvite() throws Exception {
        // The service is a port on this machine that nothing listens on.
        int port;
        // Binding to port 0 lets the system choose a free loopback port. Closing the socket right
        // after reading it leaves that port with no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        BootstrapProfile profile = new BootstrapProfile();
        profile.setName("Evernote");
        profile.setSettings(new ProfileSettingsInfo("localhost:" + port, null, null, null));
        BootstrapInfo info = new BootstrapInfo();
        info.setProfiles(Collections.singletonList(profile));
        // The single profile is wrapped, with a null first argument, and installed as the selected
        // service.
        BootstrapProfileManager.getInstance().setBootstrapWrapper(new BootstrapSession.BootstrapInfo(null, info));

        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4601);
        // The token and username are set before registering, as in the other sign-in helpers.
        account.getSessionInfo().setAuthToken("S=s1:U=11f9:token");
        account.getSessionInfo().setUsername("user4601", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimContactActivity.class);
        intent.putExtra(ClaimContactActivity.EXTRA_INVITE_CODE, "invite-1");
        // The account is put into the intent so the screen fetches on its behalf.
        manager.putAccountToIntent(intent, account);
        ClaimContactActivity activity = Robolectric.buildActivity(ClaimContactActivity.class, intent).setup().get();

        // The fetch runs on its own thread and posts its outcome to the main thread.
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loop allows about 30 s (600 × 50 ms); if no toast appeared, the latest toast text is
        // null and this assertion fails.
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.claim_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.claim_sender).getVisibility());
        // A failed fetch leaves the screen open with the error view and does not finish it.
        assertFalse(activity.isFinishing());
    }
}
