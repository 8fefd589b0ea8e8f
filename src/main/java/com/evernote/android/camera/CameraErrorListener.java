package com.evernote.android.camera;

/**
 * Told by a camera implementation when the camera fails outside of a call, e.g. the device is
 * disconnected or the camera service dies.
 */
public interface CameraErrorListener {

    enum CameraError {
        /** The camera can be released and opened again. */
        RECOVERABLE,
        /** The camera can't be used any more. */
        NON_RECOVERABLE
    }

    void onError(CameraError error);
}
