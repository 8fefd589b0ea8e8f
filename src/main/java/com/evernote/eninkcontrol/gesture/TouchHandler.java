/*
 * Turns Android motion events into InkStrokes, one per active pointer id, kept in
 * strokesByPointer. A down event starts a stroke on the page under the touch, move events feed
 * batched historical samples to every live stroke, and up or cancel events end strokes or pass
 * leftovers to the recognizer. It also records when the last touch ended, so canHold can tell the
 * manager whether a page movement should wait, and sets its size constants from the screen's
 * horizontal density when constructed.
 */
package com.evernote.eninkcontrol.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.util.MotionUtils;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Map;

public class TouchHandler {
    Matrix rotationMatrix;

    @SuppressLint("UseSparseArrays")
    Map<Integer, InkStroke> strokesByPointer;
    final GestureManager manager;
    PointerHistory history;
    /**
     * Replaced in the constructor by about 3 mm expressed in pixels.
     */
    int pointerLimit = 10;
    long holdDelayMs = 250;
    /**
     * Static, so each new TouchHandler overwrites these values for every instance.
     */
    static float dpiScale = 10;
    static float strokeWidth = 30;

    private long lastActionTime = 0;

    public TouchHandler(GestureManager controller) {
        rotationMatrix = new Matrix();
        strokesByPointer = new HashMap<Integer, InkStroke>();
        history = new PointerHistory();

        manager = controller;

        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) manager.pageController.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Pixels per millimetre, since an inch is 25.4 mm. Example: xdpi 254 gives dpiScale 10,
        // pointerLimit (int)30.5 = 30 and strokeWidth 500.
        dpiScale = dm.xdpi / 25.4f;

        pointerLimit = (int) (3 * dpiScale + 0.5f);

        strokeWidth = 50.0f * dpiScale;

        rotationMatrix.reset();
        rotationMatrix.setRotate(110);

    }

    private InkStroke removeStroke(int pointerId) {
        InkStroke stroke = strokesByPointer.remove(pointerId);
        return stroke;
    }

    /**
     * Hands a stroke that the touch handler stops early (cancel, or strokes left over on up)
     * to the recognizer.
     */
    public void finishStroke(InkStroke stroke) {
        // Null is ignored, so callers can pass the result of a map removal directly.
        if (stroke != null)
            stroke.acquire(this.manager.recognizer);
    }

    public boolean canHold(boolean pageMovement) {
        // Any stroke still mapped to a pointer means a touch is in progress, so the caller should
        // hold.
        if (!strokesByPointer.isEmpty()) {
            return true;
        } else {
            // Otherwise hold only for page movement with no pending action and under 400 ms since
            // the last up or cancel; an up at 1000 ms holds a query at 1399 ms but not one at 1400
            // ms.
            if (pageMovement && !actionPending) {
                long t = SystemClock.uptimeMillis();
                return t-lastActionTime <400;
            } else {
                return false;
            }
        }
    }

    public void markActionPending() {
        // Cleared by the next up or cancel event, which also restarts the 400 ms window in
        // canHold.
        actionPending = true;
    }

    private boolean actionPending = false;

    boolean dispatchTouch(MotionEvent event) {
        final int actionCode = event.getActionMasked();
        final int index = event.getActionIndex();
        final int touchId = event.getPointerId(index);

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A stroke still mapped to this pointer id is ended here and, unless rejected,
                // handed to the recognizer before the id is reused.
                InkStroke currentStroke = strokesByPointer.remove(touchId);

                if (currentStroke != null && !currentStroke.hasType(Gesture.GestureType.TypeRejected)) {
                    finishStroke(currentStroke);
                }

                currentStroke = new InkStroke(this);

                // Registered before a page is found, so a touch outside every page still holds a
                // map entry and keeps canHold true until it is removed.
                strokesByPointer.put(touchId, currentStroke);

                currentStroke.isStylus2();

                int sampleIndex = 0;
                // The tool type is read from pointer index 0 of the event, not from the pointer at
                // the action index.
                int tooltype = MotionUtils.getToolType(event, sampleIndex);

                Matrix matrix = new Matrix();

                final float x = event.getX(index);
                final float y = event.getY(index);
                // Fills matrix for the page under the point; start runs only when such a page
                // exists.
                PageHolder pageHolder = manager.pageController.getViewedPageForPoint2(x,y,matrix);

                if (pageHolder != null) {
                    currentStroke.start(tooltype, x, y,event.getEventTime(), pageHolder,matrix);
                } else {
                    TaggedLogger.verbose((String.format("=========== onTouchEvent: getViewedPageForPoint returned null")));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Resets the per-event history cursor; at most 20 pointers are tracked for one
                // event.
                history.historyIndex=0;
                history.historySize = event.getHistorySize();
                history.pointerCount = Math.min(event.getPointerCount(), 20);
                for (int i = 0; i < history.pointerCount; i++) {
                    history.pointerIds[i] = event.getPointerId(i);
                }

                // The first batch always reaches updateStrokes, then fillNext and updateStrokes
                // alternate until fillNext returns true.
                boolean complete = history.fillNext(event);
                updateStrokes(event, history) ;
                while (!complete) {
                    complete = history.fillNext(event) ;
                    updateStrokes(event, history);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Set before the stroke lookup, so even an up with no tracked stroke restarts
                // canHold's timing and clears actionPending.
                lastActionTime = SystemClock.uptimeMillis();
                actionPending = false;
                currentStroke = removeStroke(event.getPointerId(index));
                if (currentStroke == null) {
                    break;
                }

                currentStroke.isStylus2();
                currentStroke.endStroke(event.getX(index), event.getY(index), event.getEventTime());
                // When the last pointer lifts, strokes left for other pointers go to the
                // recognizer and the map is emptied, so none outlives the touch sequence.
                if (actionCode == MotionEvent.ACTION_UP && !strokesByPointer.isEmpty()) {
                    for (final InkStroke stroke : strokesByPointer.values()) {
                        finishStroke(stroke);
                    }
                    strokesByPointer.clear();
                    TaggedLogger.verbose((String.format("=========== onTouchEvent: MotionEvent.ACTION_UP orphan strokes left ")));
                }
                break;


            case MotionEvent.ACTION_CANCEL:
                lastActionTime = SystemClock.uptimeMillis();
                actionPending = false;
                TaggedLogger.verbose((String.format("=========== onTouchEvent: ACTION_CANCEL index=%d actionCode=%d pointer=%d pointerCount=%d",index, actionCode, event.getPointerId(index), event.getPointerCount())));

                // Every pointer in the event loses its stroke, which goes to the recognizer
                // whether or not it is rejected.
                for(int pointerIt = 0; pointerIt < event.getPointerCount(); pointerIt++) {
                    currentStroke = removeStroke(event.getPointerId(pointerIt));
                    if (currentStroke != null) {
                        finishStroke(currentStroke);
                    }
                }
                break;
            default:
                TaggedLogger.verbose((String.format("=========== onTouchEvent: ACTION:%d", actionCode)));
        }
        return true;
    }

    boolean updateStrokes(MotionEvent event,PointerHistory history) {
        boolean processed = false;
        InkStroke iStroke;
        for (int i = 0; i<history.pointerCount; i++) {
            int pointerId = history.pointerIds[i];
            iStroke = strokesByPointer.get(pointerId);
            if (iStroke != null) {
                int ft = iStroke.typeFlags;
                // Skips strokes with no type flags and strokes whose only flag is TypeRejected; a
                // rejected stroke that also carries another flag still receives points.
                if (ft == 0 || ft == Gesture.GestureType.TypeRejected._typevalue)
                    continue;

                float rawX = event.getRawX();
                float rawY = event.getRawY();
                float x = event.getX();
                float y = event.getY();
                // Each pointer gets its own row of positions but shares the batch's event times
                // and sample count.
                iStroke.addPoints(history.pointPositions[i],history.eventTimes,history.sampleCount);
                processed = true;
            }
        }
        if (processed) {
            // Zoom is notified once per batch, and only when at least one stroke received points.
            if (manager.zoomGesture != null)
                manager.zoomGesture.onUpdate();
        }
        return processed;
    }

}
