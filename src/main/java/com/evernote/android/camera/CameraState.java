/*
 * Keeps the mutable camera state in one object: facing, open and preview flags, two counters, the
 * focus callback, the cached view and sizes, the size finders and a legacy-device flag. Every
 * accessor except getFrameCallbacks and toString is synchronized on the instance, so single reads
 * and writes are consistent across threads, while read-then-write sequences by callers still need
 * their own coordination. Frame callbacks live in FrameCallbackList, which locks its own list and
 * acts as one FrameCallback that fans each frame out to all registered callbacks.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * All mutable state of the camera.
 */
class CameraState {

    /**
     * Final and created in the constructor, so it is never null and can be handed out without the
     * instance lock.
     */
    private final FrameCallbackList frameCallbacks;
    private CameraHolder.CameraFacing cameraType;
    private boolean cameraOpened;
    /**
     * Both counters start at 0 and change only through the increment methods.
     */
    private int runtimeId;
    private int previewSessionId;
    private boolean previewStarted;
    private CameraHolder.FocusCallback focusCallback;
    private AutoFitTextureView cachedTextureView;
    private SizeFinder previewSizeFinder;
    private SizeFinder jpegSizeFinder;
    private SizeSupport cachedPreviewSize;
    private SizeSupport cachedJpegSize;
    private boolean camera2LegacyDevice;

    /**
     * Only the facing is set here; flags start false, counters at 0, and cached values, finders
     * and the focus callback null.
     */
    public CameraState(CameraHolder.CameraFacing cameraType) {
        this.cameraType = cameraType;
        frameCallbacks = new FrameCallbackList();
    }

    public synchronized void setPreviewSizeFinder(SizeFinder previewSizeFinder) {
        this.previewSizeFinder = previewSizeFinder;
    }

    public synchronized void setPreviewStarted(boolean previewStarted) {
        this.previewStarted = previewStarted;
    }

    public synchronized void addFrameCallback(CameraHolder.FrameCallback callback) {
        frameCallbacks.add(callback);
    }

    public synchronized SizeSupport getCachedJpegSize() {
        return cachedJpegSize;
    }

    public synchronized SizeSupport getCachedPreviewSize() {
        return cachedPreviewSize;
    }

    public synchronized AutoFitTextureView getCachedTextureView() {
        return cachedTextureView;
    }

    public synchronized CameraHolder.CameraFacing getCameraType() {
        return cameraType;
    }

    public synchronized CameraHolder.FocusCallback getFocusCallback() {
        return focusCallback;
    }

    /**
     * Left unsynchronized because the field is final and the list guards its own contents.
     */
    public FrameCallbackList getFrameCallbacks() {
        return frameCallbacks;
    }

    public synchronized SizeFinder getJpegSizeFinder() {
        return jpegSizeFinder;
    }

    public synchronized int getPreviewSessionId() {
        return previewSessionId;
    }

    public synchronized SizeFinder getPreviewSizeFinder() {
        return previewSizeFinder;
    }

    public synchronized int getRuntimeId() {
        return runtimeId;
    }

    public synchronized boolean hasFrameCallbacks() {
        return frameCallbacks.hasCallbacks();
    }

    public synchronized void incrementPreviewSessionId() {
        previewSessionId++;
    }

    public synchronized void incrementRuntimeId() {
        runtimeId++;
    }

    public synchronized boolean isCamera2LegacyDevice() {
        return camera2LegacyDevice;
    }

    public synchronized boolean isCameraOpened() {
        return cameraOpened;
    }

    public synchronized boolean isPreviewStarted() {
        return previewStarted;
    }

    public synchronized void removeFrameCallback(CameraHolder.FrameCallback callback) {
        frameCallbacks.remove(callback);
    }

    public synchronized void setCachedJpegSize(SizeSupport cachedJpegSize) {
        this.cachedJpegSize = cachedJpegSize;
    }

    public synchronized void setCachedPreviewSize(SizeSupport cachedPreviewSize) {
        this.cachedPreviewSize = cachedPreviewSize;
    }

    public synchronized void setCachedTextureView(AutoFitTextureView cachedTextureView) {
        this.cachedTextureView = cachedTextureView;
    }

    public synchronized void setCamera2LegacyDevice(boolean camera2LegacyDevice) {
        this.camera2LegacyDevice = camera2LegacyDevice;
    }

    public synchronized void setCameraOpened(boolean cameraOpened) {
        this.cameraOpened = cameraOpened;
    }

    public synchronized void setCameraType(CameraHolder.CameraFacing cameraType) {
        this.cameraType = cameraType;
    }

    public synchronized void setFocusCallback(CameraHolder.FocusCallback focusCallback) {
        this.focusCallback = focusCallback;
    }

    public synchronized void setJpegSizeFinder(SizeFinder jpegSizeFinder) {
        this.jpegSizeFinder = jpegSizeFinder;
    }

    @Override
    public String toString() {
        return new StringBuilder("CameraState{").append("mCameraType=").append(cameraType)
                .append(", mCameraOpened=").append(cameraOpened)
                .append(", mRuntimeId=").append(runtimeId)
                .append(", mPreviewSessionId=").append(previewSessionId)
                .append(", mPreviewStarted=").append(previewStarted)
                .append(", mFocusCallback=").append(focusCallback)
                .append(", mCachedTextureView=").append(cachedTextureView)
                .append(", mPreviewSizeFinder=").append(previewSizeFinder)
                .append(", mJpegSizeFinder=").append(jpegSizeFinder)
                .append(", mCachedPreviewSize=").append(cachedPreviewSize)
                .append(", mCachedJpegSize=").append(cachedJpegSize)
                .append(", mCamera2LegacyDevice=").append(camera2LegacyDevice)
                .append('}')
                .toString();
    }

    /**
     * Registers each callback once and forwards every frame to all of them; being a FrameCallback
     * itself, it can be passed wherever a single callback is expected.
     */
    public static class FrameCallbackList implements CameraHolder.FrameCallback {
        private final List<CameraHolder.FrameCallback> callbacks = new ArrayList<>();

        public void add(CameraHolder.FrameCallback callback) {
            // Adding the list to itself is rejected, since onFrame would then call itself without
            // end.
            if (this == callback) {
                throw new IllegalArgumentException();
            }
            synchronized (callbacks) {
                // Duplicates are ignored, so one remove fully unregisters a callback; a null
                // argument is stored once and skipped on dispatch.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }

        public boolean hasCallbacks() {
            synchronized (callbacks) {
                return !callbacks.isEmpty();
            }
        }

        public void remove(CameraHolder.FrameCallback callback) {
            synchronized (callbacks) {
                // Removing a callback that was never added does nothing.
                callbacks.remove(callback);
            }
        }

        @Override
        public void onFrame(byte[] data, int width, int height, int rotation) {

            List<CameraHolder.FrameCallback> callbackList;
            synchronized (callbacks) {
                if (callbacks.isEmpty()) {
                    return;
                }

                // copy so that the callbacks run outside of the lock
                callbackList = new ArrayList<>(callbacks);
            }

            // Callbacks added or removed during dispatch take effect from the next frame, and a
            // callback may call add or remove without a ConcurrentModificationException; every
            // callback receives the same data array.
            int size = callbackList.size();
            for (int i = 0; i < size; i++) {
                CameraHolder.FrameCallback callback = callbackList.get(i);
                if (callback != null) {
                    callback.onFrame(data, width, height, rotation);
                }
            }
        }
    }
}
