/*
 * A Robolectric test of the sign-in flow for a user without an account. A plain activity calls
 * startCreateAccount, and the test takes the intent that call started for a result. It builds the
 * account-choice activity from that exact intent and taps "bind existing". It then checks that the
 * activity finishes with the bind result and a sessionId extra.
 */
package com.obnevio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;
import com.obnevio.voicenote.wxapi.WechatLoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The WeChat sign-in of a user with no account opens the account choice; "bind an existing
 * account" hands the WeChat session back to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWechatCreateAccountActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void bindingAnExistingAccountReturnsToTheSignInScreen() {
        // A bare activity serves only as the caller, so the started intent can be read from its
        // shadow.
        Activity landing = Robolectric.buildActivity(Activity.class).setup().get();
        // The manager is built with null here; only startCreateAccount is used.
        new WechatLoginManager(null).startCreateAccount(landing);

        ShadowActivity.IntentForResult started = shadowOf(landing).getNextStartedActivityForResult();
        assertEquals(LoginWechatCreateAccountActivity.class.getName(), started.intent.getComponent().getClassName());
        // Starting for a result with this code is what lets the caller receive the choice.
        assertEquals(LoginWechatCreateAccountActivity.REQUEST_CODE, started.requestCode);

        LoginWechatCreateAccountActivity choice =
                Robolectric.buildActivity(LoginWechatCreateAccountActivity.class, started.intent).setup().get();
        choice.findViewById(R.id.wechat_bind_existing_account).performClick();
        assertTrue(choice.isFinishing());
        assertEquals(LoginWechatCreateAccountActivity.RESULT_BIND_EXISTING, shadowOf(choice).getResultCode());
        // The result carries the session id back to the caller under the "sessionId" key.
        assertTrue(shadowOf(choice).getResultIntent().hasExtra("sessionId"));
    }
}
