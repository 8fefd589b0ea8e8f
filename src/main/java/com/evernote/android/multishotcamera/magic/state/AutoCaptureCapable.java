package com.evernote.android.multishotcamera.magic.state;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evernote.Evernote;

/**
 * Whether this device can let the camera take a page by itself (auto capture): that needs a camera
 * that focuses by itself. The app works it out once at start, off the main thread, so that the
 * camera screen finds the answer cached.
 */
public final class AutoCaptureCapable {

    private static volatile Boolean capable;

    private AutoCaptureCapable() {
    }

    public static void init() {
        Context context = Evernote.getAppContext();
        capable = context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
    }
}
