package com.evernote.android.camera;

/**
 * An event of the camera: the action that completed, or the exception of an action that failed
 * (then the code is CAMERA_EXCEPTION).
 */
public class CameraErrorCodes {

    public enum CameraErrorCode {
        CAMERA_OPENED,
        CAMERA_RELEASED,
        CAMERA_PREVIEW_STARTED,
        CAMERA_PREVIEW_STOPPED,
        CAMERA_AUTO_FOCUS,
        CAMERA_CANCEL_AUTO_FOCUS,
        CAMERA_TAKE_PICTURE,
        CAMERA_CHANGE_SETTINGS,
        CAMERA_ADD_FRAME_CALLBACK,
        CAMERA_REMOVE_FRAME_CALLBACK,
        CAMERA_UNEXPECTED_ERROR,
        CAMERA_EXCEPTION
    }

    private final CameraErrorCode code;
    private final CameraException exception;

    public CameraErrorCodes(CameraErrorCode code) {
        this.code = code;
        this.exception = null;
    }

    public CameraErrorCodes(CameraException exception) {
        this.code = CameraErrorCode.CAMERA_EXCEPTION;
        this.exception = exception;
    }

    public CameraErrorCode getCode() {
        return code;
    }

    public CameraException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception == null ? String.valueOf(code) : code + " " + exception.getReason();
    }

    /**
     * Settings were applied; the applied settings are recycled once every listener has seen them.
     */
    public static class SettingsEvent extends CameraErrorCodes {
        private final CameraSettings.AppliedSettings settings;

        public SettingsEvent(CameraSettings.AppliedSettings settings) {
            super(CameraErrorCode.CAMERA_CHANGE_SETTINGS);
            this.settings = settings;
        }

        public CameraSettings.AppliedSettings getSettings() {
            return settings;
        }
    }
}
