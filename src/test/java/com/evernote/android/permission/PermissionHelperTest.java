/*
 * Checks PermissionHelper, the process-wide helper that tracks app permissions, asks the system
 * for them and tells its listeners the outcome. setUp initialises it for the test application and
 * adds a listener that records each ask and each state change as a string. The tests cover a full
 * request and result, and a permission group that needs all its manifest permissions. They also
 * cover a result whose request code is not the helper's.
 */
package com.evernote.android.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Asks are recorded as "ask X" and state changes as "X=RESULT", so the list shows both the
     * kind and the order of calls.
     */
    private final List<String> events = new ArrayList<>();
    private PermissionHelper helper;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PermissionHelper.init(app);
        helper = PermissionHelper.getInstance();
        helper.addListener(new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionStateChange(Permission permission, PermissionHelper.PermissionResult result) {
                events.add(permission + "=" + result);
            }

            @Override
            public void onAskForPermission(Permission permission) {
                events.add("ask " + permission);
            }
        });
    }

    @Test
    public void requestAsksTheSystemAndItsResultReachesTheListeners() {
        // No activity is passed to requestPermission, yet the request lands on this activity, as
        // its shadow's last request shows.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(helper.hasPermission(Permission.CAMERA));
        assertTrue(helper.canRequest(Permission.CAMERA));

        helper.requestPermission(Permission.CAMERA);

        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertTrue(helper.wasPermissionRequested(Permission.CAMERA));

        // Granting in the shadow first lets the later state checks see the permission as held. The
        // answer then goes through dispatchResult with the recorded request code.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        helper.dispatchResult(activity, request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The listener heard the ask and then the grant. Once CAMERA is granted, canRequest turns
        // false.
        assertEquals("[ask CAMERA, CAMERA=GRANTED]", events.toString());
        assertTrue(helper.isGranted(Permission.CAMERA));
        assertFalse(helper.canRequest(Permission.CAMERA));
    }

    @Test
    public void everyManifestPermissionOfAGroupMustBeGranted() {
        // Only the read half of STORAGE is granted, and that still counts as DENIED.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(helper.hasPermission(Permission.STORAGE));
        assertEquals(PermissionHelper.PermissionResult.DENIED, helper.getStatus(Permission.STORAGE));

        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // getRequestResult with one of two denied gives DENIED, while getPermissionResult with
        // both granted gives GRANTED.
        assertEquals(PermissionHelper.PermissionResult.DENIED, helper.getRequestResult(Permission.STORAGE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertEquals(PermissionHelper.PermissionResult.GRANTED, helper.getPermissionResult(Permission.STORAGE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void resultOfAnotherRequestCodeIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Code 1 is not the helper's request code, so no listener is told anything.
        helper.onRequestPermissionsResult(activity, 1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(events.isEmpty());
    }
}
