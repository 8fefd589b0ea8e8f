/*
 * Asks PermissionExplanationActivity to explain the storage permission for an attachment, builds
 * the activity from the Intent that was started, taps the positive button, and answers the
 * permission request it makes as granted. The screen must stay open until the grant, then finish
 * with RESULT_OK and a result Intent that names the explanation it showed.
 */
package com.evernote.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.evernote.android.permission.Permission;
import com.obnevio.voicenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A shared attachment that needs storage opens the explanation, which asks for storage and closes once it is granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionExplanationActivityTest {

    @Test
    public void storageExplanationAsksForStorageAndClosesOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // what IntentDraftParser does for an attachment it may not read yet
        PermissionExplanationActivity.show(app, Permission.STORAGE,
                PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
        // show() starts the activity from the application, so the Intent is read from the
        // application's shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();

        PermissionExplanationActivity screen =
                Robolectric.buildActivity(PermissionExplanationActivity.class, intent).setup().get();
        // Still open before the click: the screen waits for the user and does not request the
        // permission straight away.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.positive_button).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The request must ask for exactly the permission's manifest permissions, in the same
        // order.
        assertArrayEquals(Permission.STORAGE.getManifestPermissions(), request.requestedPermissions);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver permission results by itself, so the callback is called
        // directly; granting on the shadow first makes later permission checks agree with the
        // results passed here.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The explanation is returned under EXTRA_EXPLANATION, so the caller can tell which
        // explanation led to the grant.
        assertEquals(PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT,
                shadowOf(screen).getResultIntent().getSerializableExtra(PermissionExplanationActivity.EXTRA_EXPLANATION));
    }
}
