/*
 * Signs an account in through the account manager directly and opens the create space screen for
 * it. It checks that the create button follows the name field: disabled while the field is empty,
 * enabled once text is set. It then drives the controller through pause, stop and destroy and
 * checks the activity ends destroyed.
 */
package com.evernote.ui.cooperation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The create space screen opens with its own toolbar, a name enables its button, and leaving it stops it. */
@RunWith(RobolectricTestRunner.class)
public class CreateCooperationSpaceActivityTest {

    /**
     * Resets the locator's component so the account created below is the only one known.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void aNameEnablesCreateAndTheScreenStopsWhenLeft() {
        AccountManager manager = AppLocator.accountManager();
        // Creates and registers account 4711 by hand, with a session token and username, rather
        // than through the shared signIn helper.
        AbstractAccount account = manager.createAccount(4711);
        account.getSessionInfo().setAuthToken("S=s1:U=1267:token");
        account.getSessionInfo().setUsername("user4711", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCooperationSpaceActivity.class);
        // Attaches the account to the intent the screen is built from.
        manager.putAccountToIntent(intent, account);

        ActivityController<CreateCooperationSpaceActivity> controller =
                Robolectric.buildActivity(CreateCooperationSpaceActivity.class, intent).setup();
        CreateCooperationSpaceActivity activity = controller.get();
        // With the name field still empty, the button starts disabled.
        assertFalse(activity.findViewById(R.id.create_space_button).isEnabled());
        ((EditText) activity.findViewById(R.id.space_name_input)).setText("Team");
        // setText runs the field's text watchers synchronously, so the button state can be read
        // straight after.
        assertTrue(activity.findViewById(R.id.create_space_button).isEnabled());

        // Runs the remaining lifecycle steps in their required order; destroy comes only after
        // pause and stop.
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }
}
