package com.evernote.ui.tiers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.tiers.upgrade.MarketIntentLauncher;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page shown after a plan is bought, opened with the intent its createIntent builds. */
@RunWith(RobolectricTestRunner.class)
public class TierSuccessConfirmationActivityTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    @Test
    public void welcomesToThePlanTheAccountIsOn() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4104);
        ServiceLevel level = account.getSessionInfo().getServiceLevel();
        Intent intent = TierSuccessConfirmationActivity.createIntent(RuntimeEnvironment.getApplication(), account, level, null, "offer");
        TierSuccessConfirmationActivity page = Robolectric.buildActivity(TierSuccessConfirmationActivity.class, intent).setup().get();

        TextView welcome = page.findViewById(R.id.welcome_to_tier_text_view);
        assertEquals(page.getString(R.string.welcome_to_basic), welcome.getText().toString());
    }

    /** With no app store the upgrade's market page hands back the web download page, started once by the caller. */
    @Test
    public void withNoAppStoreTheMarketPageIsTheWebPageToStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = MarketIntentLauncher.openMarketPage(activity, "com.obnevio");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
    }
}
