/*
 * Drives a plain Activity through setup, which creates, starts and resumes it, then through pause
 * and stop. It checks that isForeground reports true after setup and false once the activity has
 * stopped.
 */
package com.evernote;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {

    @Test
    public void theAppIsInTheForegroundWhileItsActivityIsStartedAndNotOnceItStops() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Evernote.isForeground());

        // Pause comes before stop, in the platform's order, and the flag is read only after stop.
        controller.pause().stop();
        assertFalse(Evernote.isForeground());
    }
}
