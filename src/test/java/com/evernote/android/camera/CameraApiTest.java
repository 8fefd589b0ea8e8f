package com.evernote.android.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Surface;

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

        assertEquals(0, CameraApi.CameraHelper.getDisplayOrientation());
    }
}
