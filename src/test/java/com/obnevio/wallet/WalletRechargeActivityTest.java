package com.obnevio.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wallet's recharge button opens the recharge screen, whose purchase button works only while the agreement is checked. */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void rechargeOpensFromTheWalletAndPurchaseNeedsTheAgreement() {
        AccountInfoPreferenceFragmentTest.signIn(4813);
        Activity mine = Robolectric.buildActivity(Activity.class).setup().get();
        WalletActivity.start(mine);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();

        wallet.findViewById(R.id.wallet_recharge).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletRechargeActivity.class.getName(), next.getComponent().getClassName());
        WalletRechargeActivity recharge = Robolectric.buildActivity(WalletRechargeActivity.class, next).setup().get();

        CheckBox agreement = recharge.findViewById(R.id.cb_agreement);
        View purchase = recharge.findViewById(R.id.purchase_btn);
        View tips = recharge.findViewById(R.id.agreement_tips);
        agreement.setChecked(true);
        assertTrue(purchase.isEnabled());
        assertEquals(View.GONE, tips.getVisibility());
        agreement.setChecked(false);
        assertFalse(purchase.isEnabled());
        assertEquals(View.VISIBLE, tips.getVisibility());
    }
}
