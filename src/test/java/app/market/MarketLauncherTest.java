/*
 * Fakes a store app that handles market VIEW intents, signs an account in, and resolves the update
 * deep link. The handler returns no intent; it starts the store's details page itself, and the
 * test reads that started activity from the application shadow.
 */
package app.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The update link opens the app's page in the store that the device has. */
@RunWith(RobolectricTestRunner.class)
public class MarketLauncherTest {

    @Before
    public void setUp() {
        // Clears the locator's component so this test does not see another test's application.
        AppLocator.resetComponent();
    }

    @Test
    public void theUpdateLinkOpensTheAppsStorePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("org.example.store", "org.example.store.Details");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The store activity must exist in the package manager before a filter can be attached to
        // it.
        packages.addActivityIfNotPresent(store);
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity starts resolve only to filters that include the default category, so
        // without it the market intent would find no handler.
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        packages.addIntentFilterForActivity(store, details);
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6111);

        // A null result shows that the handler started the activity itself instead of returning an
        // intent to the caller.
        assertNull(DeepLinkHandler.getIntentForDeepLink(account, app, "evervoicenote://update"));

        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), market.getData());
    }
}
