/*
 * Shows the node limit pay wall on a plain fragment activity and checks that its title is the node
 * limit offer. It then clicks upgrade and expects a started activity and a dismissed dialog.
 * Before the test, a signed-in account is registered on a fresh component.
 */
package com.obnevio.mindmap.paywall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The mind map pay wall shows the offer for its type and sends the user on to the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MindMapPayWallTest {

    @Before
    public void signIn() {
        // The component is reset first, so the account manager fetched below is a new one.
        AppLocator.resetComponent();
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7:token");
        account.getSessionInfo().setUsername("user7", true);
        // The account gets a session token and a username before it is registered, so it is signed
        // in rather than an empty account.
        manager.registerAccount(account, manager.buildAccountAuth(account));
    }

    @Test
    public void nodeLimitOfferOpensTheUpgradeAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MindMapPayWall.Companion.show(activity.getSupportFragmentManager(), MindMapPayWall.Type.NODE_OVER, "note-1");
        // Showing the dialog fragment commits a transaction. Draining the looper lets it attach,
        // so it can be read as the first fragment below.
        shadowOf(Looper.getMainLooper()).idle();

        MindMapPayWall payWall = (MindMapPayWall) activity.getSupportFragmentManager().getFragments().get(0);
        TextView title = payWall.requireView().findViewById(R.id.title);
        // The title must be the node limit offer's string, which is the text chosen for the
        // NODE_OVER type.
        assertEquals(activity.getString(R.string.mindmap_paywall_node_exceeds_limit), title.getText().toString());

        payWall.requireView().findViewById(R.id.upgrade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        // A null dialog after the click means the pay wall dismissed itself once the upgrade
        // activity was started.
        assertNull(payWall.getDialog());
    }
}
