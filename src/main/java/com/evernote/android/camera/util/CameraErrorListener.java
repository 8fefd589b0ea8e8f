package com.evernote.android.camera.util;

import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.CameraException;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Counts the camera's exceptions since the last reset. Once it has seen one, CameraHolder hands
 * later exceptions to it alone instead of to every listener.
 */
public class CameraErrorListener extends CameraEventListener.Adapter {

    private static int errorCount;

    /** Starts a new count, e.g. when a camera screen starts fresh. */
    public static synchronized void reset() {
        errorCount = 0;
    }

    public int getCount() {
        synchronized (CameraErrorListener.class) {
            return errorCount;
        }
    }

    @Override
    public void onCameraException(CameraException exception) {
        synchronized (CameraErrorListener.class) {
            errorCount++;
        }
        TaggedLogger.Companion.error(exception, "camera exception %d, reason %s", getCount(), exception.getReason());
    }
}
