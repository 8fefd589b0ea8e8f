package com.evernote.android.multishotcamera;

/**
 * What the camera hands back to the note: the photos as images, or the pages joined into one PDF.
 * Stored by the host app under its ordinal (see MultiShotCameraService).
 */
public enum ResultType {
    IMAGE,
    PDF;

    /** The type stored under the given ordinal; IMAGE for an unset (-1) or unknown id. */
    public static ResultType fromId(int id) {
        ResultType[] values = values();
        return id >= 0 && id < values.length ? values[id] : IMAGE;
    }
}
