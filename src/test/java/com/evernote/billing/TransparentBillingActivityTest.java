/*
 * Tests that the checkout opened from a purchase deep link gives up when there is no store. The
 * link resolves to TransparentBillingActivity, which finishes at once with RESULT_CANCELED and
 * shows the incomplete-billing toast. The account stays on the basic level, is not premium and has
 * no transaction in progress.
 */
package com.evernote.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evernote.account.ServiceLevel;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The upgrade's checkout, as the "mine" page and the home header open it from a purchase link. */
@RunWith(RobolectricTestRunner.class)
public class TransparentBillingActivityTest {

    @org.junit.Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
    }

    @Test
    public void aPurchaseWithNoStoreEndsUnpaid() {
        // Signs in account 4101, whose session info and billing state are checked at the end.
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4101);
        Intent checkout = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://commeng/purchase?itemCode=premium-1mon");
        assertEquals(TransparentBillingActivity.class.getName(), checkout.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, so the whole purchase
        // attempt happens before the asserts.
        Activity billing = Robolectric.buildActivity(TransparentBillingActivity.class, checkout).setup().get();

        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(billing).getResultCode());
        assertEquals(billing.getString(R.string.billing_incomplete_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(ServiceLevel.BASIC, account.getSessionInfo().getServiceLevel());
        assertFalse(account.getSessionInfo().isAppPremium());
        assertFalse(account.billing().isTransactionInProgress(billing));
    }
}
