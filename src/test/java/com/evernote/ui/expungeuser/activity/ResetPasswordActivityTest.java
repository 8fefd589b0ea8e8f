/*
 * Walks from the password step of account deletion to the reset page. The verify password activity
 * is built with an identity parameter, its forgotten password link is clicked, and started intents
 * are drained until the reset activity appears. That activity is then built from the intent. The
 * test checks that its container holds the full-screen reset fragment with a created view.
 */
package com.evernote.ui.expungeuser.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evernote.auth.ExpungeUserParam;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The password reset page, opened from the password step of deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    /**
     * Resets the locator's component so the account signed in below is the current one.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theForgottenPasswordLinkOpensTheResetPage() {
        AccountInfoPreferenceFragmentTest.signIn(4318);
        // Set before the activity is built, so the mounted state is already in effect when the
        // screen starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The parameter carries the identity and its type, as the account step passes them on.
        ExpungeUserParam param = new ExpungeUserParam();
        param.setIdentity("ana@example.com");
        param.setIdentityType("EMAIL");
        VerifyPasswordActivity step = Robolectric.buildActivity(VerifyPasswordActivity.class,
                VerifyPasswordActivity.createIntent(RuntimeEnvironment.getApplication(), "ana@example.com", param)).setup().get();

        step.findViewById(R.id.tv_forget_password).performClick();
        // (the screens that the app starts on its own, such as an upsell, are passed over)
        Intent next = shadowOf(step).getNextStartedActivity();
        // Skips other started intents; ends with null if the reset page was never started, which
        // the next assertion catches.
        while (next != null && !ResetPasswordActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(step).getNextStartedActivity();
        }
        assertNotNull(next);
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
        // Lets the fragment transaction posted during setup run before the container is read.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment page = reset.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // The fragment's string form is the failure message, showing what was found instead.
        assertTrue(String.valueOf(page), page instanceof ResetPasswordFragmentFullScreen);
        // A non-null view shows the fragment got as far as creating its layout.
        assertNotNull(page.getView());
    }
}
