/*
 * Turns pinch gestures on an EvernoteWebView into discrete zoomIn and zoomOut steps. Touch events
 * passed to handleTouchEvent go to a ScaleGestureDetector. Its listener keeps a running scale
 * between 0.3 and 3.0 and fires one zoom step each time that scale moves more than 0.2 from its
 * value at the last step.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.text.TextHelpers;

import com.evernote.ui.EvernoteWebView;

public class WebViewZoomHelper {
    protected ScaleGestureDetector scaleDetector = null;
    protected EvernoteWebView webView = null;
    /**
     * scale is the running pinch total; lastScale is its value at the last zoom step.
     */
    private float scale = 1f;
    private float lastScale = 1f;

    static {
        String simpleName = WebViewZoomHelper.class.getSimpleName();
        TextHelpers.newCheckedInstance(simpleName, "tag", simpleName, null);
    }

    public WebViewZoomHelper(Context context, EvernoteWebView webView) {
        this.webView = webView;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        return scaleDetector.onTouchEvent(ev);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (webView == null)
                return false;
            else {

                scale *= detector.getScaleFactor();

                // Don't let the object get too small or too large.
                scale = Math.max(0.3f, Math.min(scale, 3.0f));
                // zoomGestureDetected is only ever set to true in this class: at begin, on each
                // scale and at end. Nothing here resets it.
                webView.zoomGestureDetected = true;
                // From lastScale 1.0, a scale of 1.1 does nothing, while 1.25 calls zoomIn and
                // becomes the new reference. Returning false keeps the detector accumulating the
                // factor.
                if (Math.abs(lastScale - scale) > 0.2f) {
                    if (scale > lastScale) {
                        webView.zoomIn();
                    } else {
                        webView.zoomOut();
                    }
                    lastScale = scale;

                    return true;
                }

                return false;
            }
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            webView.zoomGestureDetected = true;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            webView.zoomGestureDetected = true;
            super.onScaleEnd(detector);
        }
    }
}
