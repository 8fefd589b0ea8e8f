/*
 * Completes a FocusRequest: clears it as pending if still current, forwards the result, then
 * either takes a deferred focus lock or schedules the request's unlock.
 */
package com.evernote.android.camera;

class FocusRequestCallback implements CameraHolder.FocusCallback {
    final FocusController focusController;
    final FocusController.FocusRequest request;

    FocusRequestCallback(FocusController focusController, FocusController.FocusRequest request) {
        this.focusController = focusController;
        this.request = request;
    }

    @Override
    public void onFocus(boolean success, boolean canceled) {
        if (focusController.pendingRequest == request) {
            focusController.pendingRequest = null;
        }
        if (request.callback != null) {
            request.callback.onFocus(success, canceled);
        }
        if (focusController.lockPending) {
            focusController.lockFocus();
        } else if (request.delayMillis >= 0) {
            // A canceled focus unlocks at once, ignoring the request's delay.
            long delayMillis = canceled ? 0 : request.delayMillis;
            FocusController.scheduleUnlock(focusController, delayMillis);
        }
    }
}
