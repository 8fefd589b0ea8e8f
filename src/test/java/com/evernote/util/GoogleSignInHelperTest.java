package com.evernote.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The token payload that the sign-in screens take from Google's sign-in result. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInHelperTest {

    /** This device has no Play services, so every result carries no account, as a cancelled sign-in's does. */
    @Test
    public void aSignInResultWithoutAnAccountGivesAPayloadWithoutTokens() {
        assertEquals("{}", GoogleSignInHelper.getInstance().getTokensFromIntent(new Intent()));
    }
}
