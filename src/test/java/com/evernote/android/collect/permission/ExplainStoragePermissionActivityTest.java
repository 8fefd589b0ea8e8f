/*
 * Checks the screen that asks for the storage permissions, and how its ending depends on where it
 * was opened from. open builds the screen through its own createIntent with a source string and
 * runs it through setup, by which point it has already asked for both storage permissions. The
 * test then feeds onRequestPermissionsResult by hand. A grant with the drawer_icon source answers
 * OK and opens the gallery; a denial with the notification source answers cancelled and opens no
 * screen.
 */
package com.evernote.android.collect.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evernote.android.collect.gallery.CollectGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The storage screen that the gallery and the notification settings open when storage is not granted. */
@RunWith(RobolectricTestRunner.class)
public class ExplainStoragePermissionActivityTest {

    /**
     * Order matters here, since assertArrayEquals compares the requested array element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ExplainStoragePermissionActivity open(String source) {
        return Robolectric.buildActivity(ExplainStoragePermissionActivity.class,
                ExplainStoragePermissionActivity.createIntent(RuntimeEnvironment.getApplication(), source)).setup().get();
    }

    @Test
    public void grantFromTheGalleryReopensItAndDenialCancels() {
        ExplainStoragePermissionActivity screen = open("drawer_icon");
        // The request is made during setup, so it is already recorded without any further call.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // The request code is taken from the recorded request, so the screen treats the answer as
        // its own.
        screen.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(CollectGalleryActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Opened from the notification settings, a denial answers cancelled and opens nothing.
        ExplainStoragePermissionActivity settings = open("notification");
        request = shadowOf(settings).getLastRequestedPermission();
        settings.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // Drains every started intent. The system's permission request is implicit and has no
        // component, while any screen of the app would have one.
        for (Intent started; (started = shadowOf(settings).getNextStartedActivity()) != null; ) {
            assertNull("only the system's permission request starts", started.getComponent());
        }
    }
}
