/*
 * Checks two parts of the camera layer. The first is the display orientation the helper works out
 * from the display's rotation and the sensor's rotation. The second is a test proxy that throws on
 * a set number of calls before it passes calls on to its delegate.
 */
package com.evernote.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

import com.evernote.android.camera.testing.CameraProxyWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {

    @Test
    public void backCameraPictureIsUprightWithTheDeviceTurnedToLandscape() {
        CameraHolder.initialize(RuntimeEnvironment.getApplication());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // the usual back camera, its sensor turned a quarter against the display's natural side
        CameraApi.CameraHelper.setSensorOrientation(90);

        // With the display at 90 degrees and the sensor at 90, the expected back-camera value is
        // 90 minus 90, which is 0.
        assertEquals(0, CameraApi.CameraHelper.getDisplayOrientation());
    }

    @Test
    public void theTestProxyFailsTheOpenAsOftenAsItIsTold() throws Exception {
        CameraProxyWrapper proxy = new CameraProxyWrapper();
        // a camera that does nothing
        proxy.setDelegate((CameraApi) java.lang.reflect.Proxy.newProxyInstance(CameraApi.class.getClassLoader(),
                new Class<?>[] {CameraApi.class}, (camera, method, args) -> null));
        // One failure is allowed, so the first call throws with CAMERA_OPENED and the last call
        // must pass through without throwing.
        proxy.setOpenFailuresLeft(1);
        try {
            proxy.setFocusMode(CameraHolder.CameraFacing.BACK);
            fail();
        } catch (CameraException e) {
            assertEquals(CameraErrorCodes.CameraErrorCode.CAMERA_OPENED, e.getReason());
        }
        proxy.setFocusMode(CameraHolder.CameraFacing.BACK);
    }
}
