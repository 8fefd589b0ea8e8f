/*
 * Launches FreeTrialInterstitialActivity for a signed-in account and idles the main looper so that
 * work posted during setup runs. It then checks the feature list and the price, clicks the trial
 * button, and reads the TransparentBillingActivity Intent that was started. Without experiment
 * overrides, the button goes straight to checkout for the yearly plan and passes on the offer code
 * from the launch Intent. With the free-trial and billing-presentation groups overridden, the
 * button shows a picker with two plans, and choosing the first opens checkout for the monthly
 * plan.
 */
package com.evernote.messages.freetrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.billing.TransparentBillingActivity;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The free trial offer: it lists the premium features, and its button takes the yearly plan to checkout. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialInterstitialActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
        // Clears override groups so that groups set by one test do not reach the next one.
        TestGroups.clearEnabledGroups();
    }

    @Test
    public void startingTheTrialGoesToCheckoutAndClosingEndsTheScreen() {
        AccountInfoPreferenceFragmentTest.signIn(4301);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeTrialInterstitialActivity.class)
                .putExtra("OFFER_CODE_INTENT_EXTRA", "trial7");
        FreeTrialInterstitialActivity activity =
                Robolectric.buildActivity(FreeTrialInterstitialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The feature list must have exactly four rows.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.feature_list)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price_info).getVisibility());

        activity.findViewById(R.id.start_free_trial_button).performClick();
        // The looper is idled again so that anything the click posts has run before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransparentBillingActivity.class.getName(), checkout.getComponent().getClassName());
        // The default button uses the yearly item code.
        assertEquals("premium-1year", checkout.getStringExtra(TransparentBillingActivity.EXTRA_ITEM_CODE));
        assertEquals("trial7", checkout.getStringExtra(TransparentBillingActivity.EXTRA_OFFER_CODE));

        activity.findViewById(R.id.close).performClick();
        // The close button ends the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withBothPlansOnOfferTheTrialButtonOpensThePlanPicker() {
        AccountInfoPreferenceFragmentTest.signIn(4302);
        // Both overrides are set before the activity is built, because they must be in force when
        // the button is clicked.
        Experiment.FREE_TRIALS_GLOBAL.getBaseTest().setOverrideGroup("B_Free_Trial");
        Experiment.BILLING_PRESENTATION.getBaseTest().setOverrideGroup("C_Annual_And_Monthly");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeTrialInterstitialActivity.class);
        FreeTrialInterstitialActivity activity =
                Robolectric.buildActivity(FreeTrialInterstitialActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.start_free_trial_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The picker offers exactly two plans.
        assertEquals(2, picker.getListView().getAdapter().getCount());

        // Clicks position 0 with a null view and id 0; the monthly code expected below means the
        // monthly plan is listed first.
        picker.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent checkout = shadowOf(activity).getNextStartedActivity();
        assertEquals("premium-1mon", checkout.getStringExtra(TransparentBillingActivity.EXTRA_ITEM_CODE));
    }
}
