/*
 * Sends three broadcasts through sendEvernoteBroadcast and reads them back, in order, from the
 * application's shadow. An intent with an app action and no package is limited to the app's own
 * package. The SYNC_DONE action is left with no package. An intent already addressed to another
 * package keeps that package.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastUtilsTest {

    @Test
    public void appBroadcastsStayInTheAppUnlessListedOrAddressed() {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastUtils.sendEvernoteBroadcast(app, new Intent("com.obnevio.voicenote.action.NOTE_CHANGED"));
        // The test expects this action to leave with no package set, unlike NOTE_CHANGED above.
        BroadcastUtils.sendEvernoteBroadcast(app, new Intent("com.obnevio.voicenote.action.SYNC_DONE"));
        // A package set by the caller is kept as it is, not replaced by the app's own.
        BroadcastUtils.sendEvernoteBroadcast(app, new Intent("com.obnevio.voicenote.action.NOTE_CHANGED").setPackage("org.example.other"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        assertEquals("com.obnevio.voicenote", sent.get(0).getPackage());
        assertNull(sent.get(1).getPackage());
        assertEquals("org.example.other", sent.get(2).getPackage());
    }
}
