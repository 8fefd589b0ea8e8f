/*
 * Runs on the page view's queue when a zoom or pan gesture ends. It reports the gesture type to
 * the host, schedules the delayed tap task, and then either settles the zoom at once or starts an
 * inertia animation, depending on how fast the gesture was.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.ENInkPageHost;
import com.evernote.eninkcontrol.stroke.gesture.TransformEvent;

class PageTransformRunnable implements Runnable {

    final Matrix matrix;
    final TransformEvent event;
    final boolean animate;
    final PageController controller;

    PageTransformRunnable(PageController controller, TransformEvent event, Matrix matrix, boolean _animate) {
        this.controller = controller;
        this.event = event;
        this.matrix = matrix;
        animate = _animate;
    }

    @Override
    public void run() {
        PageController controller = this.controller;
        TransformEvent event = this.event;
        int duration = 400;
        // slow gestures settle at once, fast ones continue with an inertia animation
        boolean settle = true;
        // Zoom continues with inertia above a velocity of 0.2, and pan above twice touchSlop. A
        // scale over 1 is reported as zoom in.
        if (event.mode == 2) {
            if (Math.abs(event.velocity) > 0.2F) {
                settle = false;
            }
            if (event.scale > 1.0F) {
                controller.host.onGesture(ENInkPageHost.GestureType.ZoomIn);
            } else {
                controller.host.onGesture(ENInkPageHost.GestureType.ZoomOut);
            }
        } else if (event.mode == 3) {
            if (Math.abs(event.velocity) > controller.settings.touchSlop * 2) {
                settle = false;
            }
            duration = 1000;
            controller.host.onGesture(ENInkPageHost.GestureType.Pan);
        }
        PageUpTask tapTask = new PageUpTask(controller);
        controller.handler.postDelayed(tapTask, 500L);
        controller.pendingTap = tapTask;
        if (settle) {
            controller.adjustZoomedLayout(false, event.needsPlayback);
        } else {
            // The finish task is attached only when animate is set.
            controller.new ZoomPanInertiaAnimation(event, matrix, duration, animate ? new TransformFinishTask(controller, event) : null);
        }
    }
};
