/*
 * Coordinates tap-to-focus requests and focus locking on top of CameraHolder. The constructor
 * subscribes to camera events: settings are captured on open and cleared on release, and a lock is
 * dropped when the applied focus mode leaves AUTO. A request started through FocusRequest.start
 * switches to AUTO focus at its position and runs an auto focus; on completion
 * FocusRequestCallback either takes a deferred lock or schedules a return to continuous focus.
 * lockFocus defers itself while the camera is focusing or scanning and is retried from
 * setFocusState and the focus callback, and getFocusState reports a locked state over the live
 * one.
 */
package com.evernote.android.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;

/**
 * Handles auto-focus requests and the focus lock of the camera.
 */
public final class FocusController {

    private final CameraHolder camera;

    /**
     * Non-null only between onCameraOpened and onCameraReleased; the public methods check it and
     * return early when it is null.
     */
    private CameraSettings settings;
    private FocusState focusState;
    /**
     * When non-null it overrides focusState in getFocusState; only lockFocus sets it, in
     * continuous-picture mode, and unlock, reset or release clear it.
     */
    private FocusState lockedState;

    /**
     * The request whose auto focus is in flight; FocusRequestCallback clears it only if no newer
     * request has replaced it.
     */
    FocusRequest pendingRequest;
    /**
     * Set when lockFocus had to wait for a running auto focus or a scan to finish.
     */
    boolean lockPending;
    /**
     * Whether the last tracked focus state counted as focused; it picks FOCUSED_LOCKED or
     * UNFOCUSED_LOCKED when locking.
     */
    private boolean focusedState;

    FocusController(CameraHolder camera) {
        this.camera = camera;
        focusState = FocusState.INACTIVE;

        camera.addListener(new CameraEventListener() {
            @Override
            public void onCameraOpened() {
                settings = FocusController.this.camera.getSettings();
            }

            @Override
            public void onCameraChangeSettings(@NonNull CameraSettings.AppliedSettings appliedSettings) {
                // Only a change that touches the focus mode and leaves it on something other than
                // AUTO drops the lock; other setting changes keep it.
                if (lockedState != null && appliedSettings.containsSetting(CameraSettings.focusModeKey) && CameraSettings.FocusMode.AUTO != appliedSettings.getNewValues().getFocusMode()) {
                    TaggedLogger.Companion.warn("Focus was locked but mode changed, releasing lock now");
                    resetLockState(FocusController.this);
                }
            }

            @Override
            public void onCameraReleased() {
                // Everything is reset so a reopened camera starts inactive, unlocked and without a
                // pending request.
                settings = null;
                focusState = FocusState.INACTIVE;
                pendingRequest = null;
                focusedState = false;
                resetLockState(FocusController.this);
            }
        });
    }

    static void startAutoFocus(FocusController controller, FocusRequest request) {
        CameraSettings settings = controller.settings;
        if (settings == null) {
            TaggedLogger.Companion.warn("Cannot auto focus, camera probably released");
            return;
        }

        // The caller's callback is told the focus failed and was canceled, so it is not left
        // waiting.
        if (!settings.supportsAutoFocus()) {
            TaggedLogger.Companion.warn("Cannot auto focus, manual focus not supported");
            if (request.callback != null) {
                request.callback.onFocus(false, true);
            }
            return;
        }

        // A running auto focus is canceled first. If the running request would unlock later (delay
        // 0 or more), its delay is set to -1 so its completion schedules no second unlock, and
        // focus is unlocked now instead.
        if (controller.camera.isAutoFocusing()) {
            if (controller.pendingRequest != null && controller.pendingRequest.delayMillis >= 0) {
                controller.pendingRequest.delayMillis = -1;
                controller.camera.cancelAutoFocus();
                controller.unlockFocus();
            } else {
                controller.camera.cancelAutoFocus();
            }

        }

        // The new request becomes pending before its auto focus starts, so its callback can
        // recognize it as current.
        controller.pendingRequest = request;
        // Delay 0 commits the AUTO mode and the focus area at once, before autoFocus runs.
        controller.applyFocusSettings(CameraSettings.FocusMode.AUTO, request.position, 0L);
        controller.camera.autoFocus(new FocusRequestCallback(controller, request));
    }

    static void resetLockState(FocusController controller) {
        controller.lockedState = null;
        controller.lockPending = false;
    }

    static void scheduleUnlock(FocusController controller, long delayMillis) {
        // Positive delays go through CameraHolder; zero or negative values unlock right away.
        if (delayMillis > 0) {
            controller.camera.resetFocusDelayed(delayMillis);
            TaggedLogger.Companion.debug("Unlock focus delayed %dms", delayMillis);
        } else {
            controller.unlockFocus();
        }
    }

    /**
     * Apply or restore the focus settings. The settings are committed right away unless
     * something changed and a delay is given.
     */
    private void applyFocusSettings(@Nullable CameraSettings.FocusMode focusMode,
                                    @Nullable CameraSettings.ViewPosition position,
                                    long delayMillis) {

        // Each part is applied only if supported: the mode only if getFocusModes lists it, the
        // focus and exposure areas only for a non-null position.
        CameraSettings.SettingsEditor editor = CameraSettings.SettingsEditor.obtain(settings);
        boolean changed = false;

        if (settings.getFocusModes().contains(focusMode)) {
            editor.setFocusMode(focusMode);
            changed = true;
        }

        if (position != null && settings.supportsFocusArea()) {
            editor.setFocusArea(position);
            changed = true;
        }

        if (position != null && settings.supportsExposureArea()) {
            editor.setExposureArea(position);
            changed = true;
        }

        // Only a changed editor with a positive delay is deferred; with nothing changed or no
        // delay it is committed asynchronously at once.
        if (changed && delayMillis > 0) {
            camera.applySettingsDelayed(editor, delayMillis);
        } else {
            editor.commitAsync();
        }
    }

    public FocusRequest newRequest() {
        return new FocusRequest();
    }

    public FocusState getFocusState() {
        return lockedState == null ? focusState : lockedState;
    }

    /**
     * Lock the focus. If the camera is focusing or scanning, the lock is applied once the scan is over.
     * <p>
     * It is your duty to call {@link #unlockFocus()}
     */
    public void lockFocus() {
        if (settings == null) {
            TaggedLogger.Companion.warn("Cannot lock focus mode, settings are null");
            return;
        }

        // Cleared first so the early returns below leave no stale pending lock; the busy branches
        // set it again.
        lockPending = false;

        if (!settings.supportsFocusMode(CameraSettings.FocusMode.AUTO)) {
            TaggedLogger.Companion.warn("Cannot lock focus, auto focus mode isn't supported");
            return;
        }

        if (camera.isAutoFocusing()) {
            lockPending = true;
            TaggedLogger.Companion.info("Cannot lock focus, camera is focusing at the moment");
            return;
        }

        if (focusState == FocusState.SCAN) {
            lockPending = true;
            TaggedLogger.Companion.info("Cannot lock focus, focus is in scan state");
            return;
        }

        // Only continuous-picture mode locks, by starting a one-off auto focus; the locked state
        // is taken from focusedState at once, before that auto focus finishes. In other modes
        // nothing changes but the log.
        if (settings.getFocusMode() == CameraSettings.FocusMode.CONTINUOUS_PICTURE) {
            // start an auto-focus without a callback
            lockedState = (focusedState ? FocusState.FOCUSED_LOCKED : FocusState.UNFOCUSED_LOCKED);
            camera.autoFocusWithTimeout(null, true);
        }
        TaggedLogger.Companion.info("Focus locked");
    }

    void setFocusState(FocusState newState) {
        FocusState oldState = focusState;
        // Repeated states return early, so logging and the lock retry happen once per transition.
        if (newState == oldState) {
            return;
        }
        focusState = newState;
        TaggedLogger.Companion.info("Focus state changed, new %s, old %s, locked %s, mode %s", focusState, oldState, lockedState, settings != null ? settings.getFocusMode() : null);

        // keyed by the declaration order of FocusState; other states keep the last value
        switch (focusState.ordinal()) {
            case 1:
            case 3:
            case 5:
                focusedState = false;
                break;
            case 2:
            case 4:
                focusedState = true;
                break;
            default:
                break;
        }

        // maybe we have to lock the focus
        if (lockPending && oldState == FocusState.SCAN) {
            lockFocus();
        }
    }

    /**
     * Restore the continuous-focus mode and release the focus lock.
     */
    public void unlockFocus() {
        if (settings == null) {
            TaggedLogger.Companion.warn("Cannot unlock focus mode, settings are null");
            return;
        }

        // Without continuous-picture support the lock state is left as it is.
        if (!settings.supportsFocusMode(CameraSettings.FocusMode.CONTINUOUS_PICTURE)) {
            TaggedLogger.Companion.info("Unlock focus not necessary, continuous focus mode not supported");
            return;
        }

        // Continuous focus at the default position is committed at once, then the lock is cleared
        // and any running auto focus canceled.
        applyFocusSettings(CameraSettings.FocusMode.CONTINUOUS_PICTURE, CameraSettings.ViewPosition.DEFAULT, 0L);
        lockedState = null;
        lockPending = false;
        camera.cancelAutoFocus();

        TaggedLogger.Companion.info("Focus unlocked");
    }

    /**
     * Built through newRequest and chained setters, then start; being an inner class lets start
     * reach its controller.
     */
    public final class FocusRequest {
        protected CameraSettings.ViewPosition position;
        protected CameraHolder.FocusCallback callback;
        /**
         * -1 means no automatic unlock after focusing, 0 unlocks right after, and a positive value
         * unlocks after that many milliseconds; a canceled focus unlocks at once regardless.
         */
        protected long delayMillis = -1;

        FocusRequest() {
        }

        public FocusRequest withDefaultPosition() {
            position = CameraSettings.ViewPosition.DEFAULT;
            return this;
        }

        public FocusRequest withPosition(CameraSettings.ViewPosition position) {
            this.position = position;
            return this;
        }

        public FocusRequest withDelay(long millis) {
            delayMillis = millis;
            return this;
        }

        public FocusRequest withCallback(CameraHolder.FocusCallback callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            FocusController.startAutoFocus(FocusController.this, this);
        }
    }
}
