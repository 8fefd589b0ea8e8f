package com.evernote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.EvernoteService;
import com.obnevio.main.activity.VoiceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.BroadcastUtils;

/** The sign-out broadcast that the service sends takes the screen the user sees back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateChangeReceiverTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    /**
     * The test JVM keeps the service locator of the first program that it ran, and so the activity
     * tracker that was joined to that program's Application; it is joined to this one, as a device
     * process joins it to its one Application.
     */
    public static void trackActivitiesOf(Application app) {
        Application.ActivityLifecycleCallbacks tracker = (Application.ActivityLifecycleCallbacks) AppLocator.visibility();
        app.unregisterActivityLifecycleCallbacks(tracker);
        app.registerActivityLifecycleCallbacks(tracker);
    }

    @Test
    public void logoutReturnsTheVisibleScreenToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        trackActivitiesOf(app);
        Activity visible = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(visible, AppLocator.visibility().getVisibleActivity());

        BroadcastUtils.sendEvernoteBroadcast(app, new Intent(EvernoteService.ACTION_LOGOUT_DONE).putExtra("userid", 4310));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(visible).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(VoiceMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("OPENED_FROM_LOGOUT", false));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
