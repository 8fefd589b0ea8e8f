/*
 * Registers an account, hands URIBrokerActivity a view intent for the explore link, and advances
 * the main looper one second to cover the broker's half-second delay. It then scans every activity
 * the broker started for the explore activity and opens that screen from the found intent. The
 * first child of the content root must be a ScrollView.
 */
package com.evernote.ui.helper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.messages.ExploreEvernoteActivity;
import com.evernote.util.AppLocator;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An app link that a browser hands to the URI broker opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class URIBrokerActivityTest {

    @Before
    public void freshComponent() {
        // The locator's static component is rebuilt so only the account registered below exists.
        AppLocator.resetComponent();
    }

    @Test
    public void exploreLinkOpensTheExploreScreen() {
        AccountManager manager = AppLocator.accountManager();
        // The username and token are set before registering, and registerAccount takes the auth
        // built from the same account.
        AbstractAccount account = manager.createAccount(4613);
        account.getSessionInfo().setUsername("user4613", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1205:token");
        manager.registerAccount(account, manager.buildAccountAuth(account));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("evervoicenote://exploreEvernote"));
        // setup() runs the broker's create, start and resume with the link as its intent.
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, link).setup().get();
        // the broker opens the app first and the linked screen half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent explore = null;
        // Every started intent is drained. Ones with no component are skipped, and the last match
        // for the explore activity is kept.
        for (Intent started = shadowOf(broker).getNextStartedActivity(); started != null;
                started = shadowOf(broker).getNextStartedActivity()) {
            if (started.getComponent() != null
                    && ExploreEvernoteActivity.class.getName().equals(started.getComponent().getClassName())) {
                explore = started;
            }
        }
        assertNotNull(explore);

        ExploreEvernoteActivity screen = Robolectric.buildActivity(ExploreEvernoteActivity.class, explore).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The explore screen's layout must have a ScrollView as the first child of
        // android.R.id.content.
        assertTrue(content.getChildAt(0) instanceof ScrollView);
    }
}
