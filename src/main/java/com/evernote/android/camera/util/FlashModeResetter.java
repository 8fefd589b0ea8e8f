package com.evernote.android.camera.util;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraEventListener;
import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.FocusController;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Turns the flash off, runs a focus request and afterwards restores the
 * initial flash mode, unless the flash mode was changed otherwise in between.
 */
public final class FlashModeResetter extends Thread {

    private final AutoFitTextureView textureView;
    private final CameraHolder cameraHolder;

    /**
     * The initial flash mode to reset to when necessary.
     */
    private final CameraSettings.FlashMode initialFlashMode;

    private volatile boolean resetPending;

    /**
     * Listens for the whole time between construction and the focus callback.
     */
    private final CameraEventListener settingsListener = new CameraEventListener.Adapter() {
        @Override
        public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings settings) {
            CameraSettings.SettingsValues oldValues = settings.getOldValues();
            CameraSettings.SettingsValues newValues = settings.getNewValues();

            // this indicates only that app is currently resetting flash mode
            boolean initialMatch = oldValues.getFlashMode().equals(initialFlashMode);
            boolean newMatch = newValues.getFlashMode().equals(CameraSettings.FlashMode.OFF);
            // The only change that keeps the reset pending is the switch from the initial mode to
            // OFF made in run.
            boolean flashModeReset = initialMatch && newMatch;

            // any other flash mode change cancels the reset
            if (settings.containsSetting(CameraSettings.flashModeKey)
                    && !flashModeReset) {
                // Written from the listener thread and read in the focus callback, hence volatile.
                resetPending = false;
            }
        }
    };

    /**
     * Registers the settings listener; it is removed again in the focus callback of {@link #run()}.
     */
    public FlashModeResetter(AutoFitTextureView textureView) {
        super();
        this.textureView = textureView;

        // Needs an initialized CameraHolder; the listener is added before run, so the OFF change
        // made in run is seen.
        cameraHolder = CameraHolder.getInstance();
        cameraHolder.addListener(settingsListener);

        // Captured at construction, not when the thread starts.
        initialFlashMode = cameraHolder.getSettings().getFlashMode();
        resetPending = true;
    }

    /**
     * Turns the flash off and starts a focus request, which restores the
     * initial flash mode when finished.
     */
    @Override
    public void run() {
        CameraSettings.SettingsEditor settingsEditor = cameraHolder.getSettings().edit();
        settingsEditor.setFlashMode(CameraSettings.FlashMode.OFF);
        // Async commit, so the focus request below may start before flash is really off.
        settingsEditor.commitAsync();

        // reset to initial value if still set like this
        CameraHolder.FocusCallback focusCallback = new CameraHolder.FocusCallback() {
            @Override
            public void onFocus(boolean focused, boolean hasAutoFocuser) {
                // always remove listener first
                cameraHolder.removeListener(settingsListener);

                // only reset if no other flash mode change happened meanwhile
                if (resetPending && cameraHolder.isCameraOpened()) {
                    CameraSettings.SettingsEditor settingsEditor = cameraHolder.getSettings().edit();
                    settingsEditor.setFlashMode(initialFlashMode);
                    settingsEditor.commitAsync();
                }

                TaggedLogger.Companion.debug("Reset flash %b, initial mode %s", resetPending, initialFlashMode);
            }
        };
        // Focus at the default position; the callback does the rest.
        FocusController.FocusRequest focusRequest = cameraHolder.getFocusManager().newRequest();
        focusRequest.withDefaultPosition();
        focusRequest.withCallback(focusCallback);
        focusRequest.start();
    }
}
