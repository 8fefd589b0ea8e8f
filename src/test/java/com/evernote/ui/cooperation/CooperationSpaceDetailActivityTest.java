package com.evernote.ui.cooperation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;

import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A space's screen: its "+" button starts a new note in the space. */
@RunWith(RobolectricTestRunner.class)
public class CooperationSpaceDetailActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void thePlusButtonStartsANewNoteInTheSpace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(7131);
        // the space service that the screen asks is a port of this machine that nothing serves
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        account.getSessionInfo().setServiceUrl("http://localhost:" + port, true);

        // as a tap on the spaces list opens it (SpaceDetailClickListener)
        Intent intent = CooperationSpaceDetailActivity.createIntent(app, "sp-7", "Team trip", false);
        CooperationSpaceDetailActivity activity = Robolectric.buildActivity(CooperationSpaceDetailActivity.class, intent)
                .setup().get();
        // shown once the user's role in the space is read (not a read-only member)
        View plus = activity.findViewById(R.id.space_action_button);
        for (int i = 0; i < 1500 && plus.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, plus.getVisibility());

        plus.performClick();
        Intent note = shadowOf(app).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("sp-7", note.getStringExtra("EXTRA_CO_SPACE_ID"));
        assertEquals(account, AppLocator.accountManager().getAccountFromIntent(note));
    }
}
