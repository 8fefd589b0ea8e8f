/*
 * Checks that the stub widget activity opens a dialog on setup, and that tapping its OK button
 * starts the system app-details settings screen for this package and finishes the activity.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Stub4x2WidgetActivityTest {

    @Test
    public void okOpensTheAppSettingsWhereTheAppMovesToTheDevice() {
        Activity activity = Robolectric.buildActivity(Stub4x2WidgetActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling goes through the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings screen is addressed by a package: URI, so the data must name exactly this
        // app's package.
        assertEquals("package:" + activity.getPackageName(), started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
