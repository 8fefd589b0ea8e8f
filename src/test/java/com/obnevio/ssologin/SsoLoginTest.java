/*
 * Checks that the SSO login result receiver passes RESULT_DATA and RESULT_CODE to the static
 * callback for a broadcast naming this app's package, and ignores one naming another package.
 */
package com.obnevio.ssologin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        // Unregisters the receiver and clears the static callback, so later tests start without
        // either.
        SsoLoginKt.unregisterReceiver(context);
        SsoLoginKt.setCallback(null);
    }

    private void broadcast(String packageName, int code, String data) {
        Intent intent = new Intent("com.obnevio.broadcast_action.sso_login_result");
        intent.putExtra("RESULT_PACKAGE", packageName);
        intent.putExtra("RESULT_CODE", code);
        intent.putExtra("RESULT_DATA", data);
        context.sendBroadcast(intent);
        // Runs the main looper so the registered receiver handles the broadcast before the helper
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultForThisPackageReachesTheCallbackAndOthersAreIgnored() {
        // Records each result as code:data, so the expected entry reads "0:token-data".
        SsoLoginKt.setCallback((data, code) -> results.add(code + ":" + data));
        SsoLoginKt.registerReceiver(context);

        broadcast("some.other.app", 0, "ignored");
        broadcast(context.getPackageName(), 0, "token-data");

        // Only the second broadcast, which names this app's package, reached the callback.
        assertEquals(1, results.size());
        assertEquals("0:token-data", results.get(0));
    }
}
