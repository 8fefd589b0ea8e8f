/*
 * Shows a full-screen message from a CreateCooperationSpaceActivity host, follows the
 * CommEngineMessageActivity it starts, and checks the HTML loaded into that screen's web view. The
 * test then dismisses the message through the host and checks that the message screen finishes. A
 * banner request to the same host returns false.
 */
package com.evernote.engine.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.evernote.client.AbstractAccount;
import com.evernote.inappmessage.Placement;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.cooperation.CreateCooperationSpaceActivity;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A screen asked to show a full-screen message opens it in its own screen, which the dismiss closes. */
@RunWith(RobolectricTestRunner.class)
public class CommEngineMessageActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aFullScreenMessageIsShownInItsOwnScreenUntilDismissed() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4131);
        Intent hostIntent = new Intent(RuntimeEnvironment.getApplication(), CreateCooperationSpaceActivity.class);
        // The signed-in account is put on the host's intent before the host is created.
        AppLocator.accountManager().putAccountToIntent(hostIntent, account);
        // the host only needs to exist: its toolbar set-up on start is its own screen's matter
        CreateCooperationSpaceActivity host = Robolectric.buildActivity(CreateCooperationSpaceActivity.class, hostIntent).create().get();

        // A banner request returns false. The full-screen one returns true and starts the message
        // screen.
        assertFalse(host.show(Placement.BANNER, "<p>Hi</p>", null));
        assertTrue(host.show(Placement.FULLSCREEN, "<p>Hi</p>", null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(CommEngineMessageActivity.class.getName(), started.getComponent().getClassName());

        // The test puts the account on the started intent before building the message screen from
        // it.
        AppLocator.accountManager().putAccountToIntent(started, account);
        CommEngineMessageActivity message = Robolectric.buildActivity(CommEngineMessageActivity.class, started).setup().get();
        WebView web = message.findViewById(R.id.comm_engine_message_web_view);
        // The HTML reaches the web view through loadDataWithBaseURL, unchanged from what was
        // passed to show.
        assertEquals("<p>Hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertFalse(message.isFinishing());

        // The dismissal is called on the host, not on the message screen.
        host.dismissMessage(Placement.FULLSCREEN);
        // The screen is expected to finish only after the main looper runs, so the check follows
        // an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(message.isFinishing());
    }
}
