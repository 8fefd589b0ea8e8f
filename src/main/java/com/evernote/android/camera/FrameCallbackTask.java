/*
 * Runnable that calls CameraHolder.addFrameCallbackInternal with the stored callback and flag on
 * whichever thread runs it.
 */
package com.evernote.android.camera;

class FrameCallbackTask implements Runnable {
    final CameraHolder camera;
    final CameraHolder.FrameCallback callback;
    final boolean flag;

    FrameCallbackTask(CameraHolder camera, CameraHolder.FrameCallback callback, boolean flag) {
        this.camera = camera;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public void run() {
        camera.addFrameCallbackInternal(callback, flag);
    }
}
