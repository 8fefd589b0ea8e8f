/*
 * Wraps a camera failure with the error code of the action that failed; every constructor puts
 * that code at the front of the message, so logs name the action.
 */
package com.evernote.android.camera;

/**
 * A failed camera action; the reason is the action that failed.
 */
public class CameraException extends Exception {

    private final CameraErrorCodes.CameraErrorCode reason;

    public CameraException(CameraErrorCodes.CameraErrorCode reason) {
        super(String.valueOf(reason));
        this.reason = reason;
    }

    public CameraException(CameraErrorCodes.CameraErrorCode reason, String message) {
        // E.g. CAMERA_TAKE_PICTURE with "busy" gives the message "CAMERA_TAKE_PICTURE: busy".
        super(reason + ": " + message);
        this.reason = reason;
    }

    public CameraException(CameraErrorCodes.CameraErrorCode reason, Throwable cause) {
        super(String.valueOf(reason), cause);
        this.reason = reason;
    }

    public CameraErrorCodes.CameraErrorCode getReason() {
        return reason;
    }
}
