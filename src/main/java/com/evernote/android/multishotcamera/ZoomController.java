/*
 * Turns pinch gestures into digital zoom on the shared camera and can animate zoom toward a target
 * on a background thread. Each touch event first tries to read the camera's maximum zoom once,
 * then feeds a ScaleGestureDetector. Gesture start records the current zoom and finger span, and
 * each scale step maps the span ratio onto a zoom between 1 and the maximum, committed
 * asynchronously.
 */
package com.evernote.android.multishotcamera;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.evernote.android.camera.CameraHolder;
import com.evernote.android.camera.CameraSettings;
import com.evernote.logging.tagged.TaggedLogger;

public class ZoomController {

    private final CameraHolder mCameraHolder;
    private final ScaleGestureDetector mScaleGestureDetector;

    /**
     * Stays false until a ready camera's maximum zoom has been read; until then mMaxZoom keeps its
     * default of 0.
     */
    private boolean mCameraParametersInitialized;
    private float mInitialZoom;
    private float mInitialSpan;
    private float mMaxScaleFactor;
    private float mMinScaleFactor;
    private float mMaxZoom;

    public ZoomController(Activity context) {
        mCameraHolder = CameraHolder.getInstance();

        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A zero start span would divide by zero, so scaling is skipped.
                if (mInitialSpan > 0 && isCameraReady()) {
                    handleScale(detector.getCurrentSpan() / mInitialSpan);
                }
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mInitialSpan = detector.getCurrentSpan();
                // These bounds are reset for each gesture and widen if the fingers pass them, so
                // the far ends of a pinch map to maximum zoom or to zoom 1.
                mMaxScaleFactor = 2.2f;
                mMinScaleFactor = 0.5f;

                if (isCameraReady()) {
                    // If the camera is not ready, the start zoom from the previous gesture is
                    // kept.
                    mInitialZoom = mCameraHolder.getSettings().getZoomDigital();
                }

                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /**
     * Method will be called as user zoom in-/out
     */
    private void handleScale(float factor) {
        mMaxScaleFactor = Math.max(mMaxScaleFactor, factor);
        mMinScaleFactor = Math.min(mMinScaleFactor, factor);

        final float zoom;

        // Example with start zoom 2 and maximum 4: a ratio of 1.5 gives 0.5 / 1.2, about 0.42, so
        // zoom is about 2.83; any ratio of 2.2 or more gives 4.
        if (factor > 1) {
            final float scaleOffset = factor - 1f;
            final float maxScaleOffset = mMaxScaleFactor - 1f;

            final float scale = scaleOffset / maxScaleOffset;

            zoom = (mMaxZoom - mInitialZoom) * scale + mInitialZoom;
        } else {
            // Shrinking uses inverse ratios: with start zoom 2, a ratio of 0.8 gives 0.25 / 1 and
            // zoom 1.75, and 0.5 or less gives zoom 1. A ratio of exactly 1 gives scale 0 and
            // leaves zoom unchanged.
            final float scaleOffset = -1f * (1f / factor - 1f);
            final float maxScaleOffset = -1f * (1f / mMinScaleFactor - 1f);

            final float scale = scaleOffset / maxScaleOffset;

            zoom = (mInitialZoom - 1f) * -1f * scale + mInitialZoom;
        }

        final CameraSettings.SettingsEditor editor = mCameraHolder.getSettings().edit();
        editor.setZoomDigital(zoom);
        editor.commitAsync();
    }

    private void initCameraParameters() {
        // This is retried on every touch event until the camera is ready, and the maximum zoom is
        // then read only once.
        if (!mCameraParametersInitialized && isCameraReady()) {
            mMaxZoom = mCameraHolder.getSettings().getMaxZoomDigital();

            mCameraParametersInitialized = true;
        }
    }

    private boolean isCameraReady() {
        if (!mCameraHolder.isInitialized()) {
            TaggedLogger.Companion.warn("Preview not started");
            return false;
        }

        final CameraSettings settings = mCameraHolder.getSettings();

        if (settings == null) {
            TaggedLogger.Companion.warn("Camera settings null");
            return false;
        }

        if (!settings.supportsZoom()) {
            TaggedLogger.Companion.warn("Zoom digital not supported");
            return false;
        }

        return true;
    }

    /**
     * Each call starts its own thread, which steps every 16 ms; with duration 160 it sets zoom for
     * times 0 to 144, then commits the exact target.
     */
    public void animateZoom(final float zoom, final long duration) {
        new Thread() {
            @Override
            public void run() {
                final int animationFrame = 16;

                CameraSettings settings = mCameraHolder.getSettings();

                if (settings == null) {
                    // camera settings not available
                    return;
                }

                float currentZoom = settings.getZoomDigital();
                float time = 0;
                float currentZoomDiff;

                // The loop also ends early once the holder stops being initialized, and the target
                // zoom is still committed after it.
                while (time < duration && mCameraHolder.isInitialized()) {

                    settings = mCameraHolder.getSettings();
                    if (settings == null) {
                        // camera settings became unavailable
                        return;
                    }

                    currentZoomDiff = zoom - currentZoom;
                    // currentZoom is never updated, so each step scales the whole start-to-target
                    // difference by the elapsed fraction of the duration.
                    currentZoomDiff = (time / duration) * currentZoomDiff;

                    final CameraSettings.SettingsEditor editor = settings.edit();
                    editor.setZoomDigital(currentZoom + currentZoomDiff);
                    editor.commitAsync();

                    SystemClock.sleep(animationFrame);
                    time += animationFrame;
                }

                final CameraSettings.SettingsEditor editor = settings.edit();
                editor.setZoomDigital(zoom);
                editor.commitAsync();
            }
        }.start();
    }

    public boolean processTouchEvent(MotionEvent motionEvent) {
        initCameraParameters();
        return mScaleGestureDetector.onTouchEvent(motionEvent);
    }
}
