/*
 * Wraps a focus callback so it fires at most once, clearing the camera state's focus callback
 * before forwarding the result.
 */
package com.evernote.android.camera;

import com.evernote.logging.tagged.TaggedLogger;

class OneShotFocusCallback implements CameraHolder.FocusCallback {

    final CameraHolder camera;
    final CameraHolder.FocusCallback callback;
    final boolean focusLockRequest;

    private volatile boolean notified;

    OneShotFocusCallback(CameraHolder camera, CameraHolder.FocusCallback callback, boolean lockRequest) {
        this.camera = camera;
        this.callback = callback;
        focusLockRequest = lockRequest;
    }

    @Override
    public synchronized void onFocus(boolean success, boolean canceled) {
        // Together with the synchronized method, the flag turns every result after the first into
        // a no-op.
        if (notified) {
            return;
        }

        notified = true;

        // A failure reported after the camera stopped auto focusing is passed on as canceled.
        canceled = canceled || (!success && !camera.isAutoFocusing());
        TaggedLogger.Companion.debug("autoFocus success %b, canceled %b, callback %s, focusLockRequest %b", success, canceled, callback, focusLockRequest);

        camera.getState().setFocusCallback(null);

        if (callback != null) {
            callback.onFocus(success, canceled);
        }
    }
}
