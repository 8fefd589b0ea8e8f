/*
 * Checks that on a tablet screen, here an xlarge portrait configuration, the auto-orientation call
 * turns an activity's portrait request back to unspecified, so the screen may rotate.
 */
package com.evernote.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    /**
     * Runs both before and after, so neither this test nor the next one sees a tablet result
     * computed for another screen configuration.
     */
    @Before
    @After
    public void freshTabletCheck() {
        AppLocator.resetComponent();
        // the tablet check is kept once per process: it is made again for this test's screen
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(TabletDetector.class, "tabletCache"), "computed", false);
    }

    @Test
    @Config(qualifiers = "xlarge-port-mdpi")
    public void aTabletHeldInPortraitIsLeftFreeToRotate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ActivityTracker.setAutoOrientation(activity);

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }
}
