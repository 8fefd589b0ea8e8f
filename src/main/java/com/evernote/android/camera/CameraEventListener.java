package com.evernote.android.camera;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Told about every camera event; CameraHolder hands each event to onCameraEvent, which calls the
 * method of that event. Implement only the methods you need, or extend {@link Adapter}.
 */
public interface CameraEventListener {

    default void onCameraEvent(CameraErrorCodes event) {
        switch (event.getCode()) {
            case CAMERA_OPENED:
                onCameraOpened();
                break;
            case CAMERA_RELEASED:
                onCameraReleased();
                break;
            case CAMERA_PREVIEW_STARTED:
                onCameraPreviewStarted();
                break;
            case CAMERA_PREVIEW_STOPPED:
                onCameraPreviewStopped();
                new Handler(Looper.getMainLooper()).post(this::onCameraPreviewStoppedUi);
                break;
            case CAMERA_CHANGE_SETTINGS:
                if (event instanceof CameraErrorCodes.SettingsEvent) {
                    onCameraChangeSettings(((CameraErrorCodes.SettingsEvent) event).getSettings());
                }
                break;
            case CAMERA_EXCEPTION:
                onCameraException(event.getException());
                break;
            default:
                break;
        }
    }

    default void onCameraOpened() {
    }

    default void onCameraReleased() {
    }

    default void onCameraPreviewStarted() {
    }

    default void onCameraPreviewStopped() {
    }

    /** Like onCameraPreviewStopped, on the main thread. */
    default void onCameraPreviewStoppedUi() {
    }

    /** The settings are recycled once this returns; don't keep them. */
    default void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings appliedSettings) {
    }

    default void onCameraException(CameraException exception) {
    }

    /** Base class for listeners that override some of the methods. */
    abstract class Adapter implements CameraEventListener {
    }
}
