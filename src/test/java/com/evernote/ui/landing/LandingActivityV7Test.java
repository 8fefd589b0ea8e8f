package com.evernote.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnevio.main.activity.VoiceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in screen: how the program opens it with no account. */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityV7Test {

    /** As on a device without the store's billing service: binding to it fails (the host binds it with a null binder). */
    @Before
    public void noBillingService() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        com.evernote.util.AppLocator.resetComponent();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
    }

    @Test
    public void mainScreenWithoutAccountOpensSignIn() {
        Intent intent = new Intent("com.obnevio.voicenote.action.DUMMY_ACTION");
        intent.setClass(RuntimeEnvironment.getApplication(), VoiceMainActivity.class);
        VoiceMainActivity main = Robolectric.buildActivity(VoiceMainActivity.class, intent).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LandingActivityV7.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
