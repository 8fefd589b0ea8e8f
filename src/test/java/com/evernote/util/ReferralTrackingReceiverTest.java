/*
 * Checks that the referrer extra of an install-referrer broadcast is parsed as a query string and
 * stored. getReferrerParams returns null before any broadcast and the decoded parameters
 * afterwards.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReferralTrackingReceiverTest {

    @Test
    public void keepsTheInstallReferrerParameters() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(ReferralTrackingReceiver.getReferrerParams(context));

        // The value is URL-encoded: %20 must come back as a space in the message parameter.
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=store&message=hello%20there");
        new ReferralTrackingReceiver().onReceive(context, intent);

        Map<String, String> params = ReferralTrackingReceiver.getReferrerParams(context);
        assertEquals("store", params.get("utm_source"));
        assertEquals("hello there", params.get("message"));
    }
}
