/*
 * Builds and owns the gesture pipeline for one page controller: the touch handler that receives
 * raw motion events, the stroke-holding gesture handler, the zoom and click gestures and the
 * recognizer. Public queries mostly read gestureHandler's strokeArray or forward to
 * gestureHandler, touchHandler or zoomGesture, so callers outside the package work through this
 * class.
 */
package com.evernote.eninkcontrol.gesture;

import android.view.MotionEvent;

import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageHolder;

import java.util.ArrayList;

public class GestureManager {
    final GestureHandler gestureHandler;
    final ZoomGesture zoomGesture;
    final ClickGesture clickGesture;
    final GestureRecognizer recognizer;
    final TouchHandler touchHandler;
    ArrayList<Gesture> gestures = new ArrayList<Gesture>();

    final PageController pageController;

    public GestureManager(PageController pageController) {
        // Must be assigned first, because TouchHandler's constructor reads pageController.context
        // to get display metrics.
        this.pageController = pageController;
        touchHandler = new TouchHandler(this);
        gestureHandler = new GestureHandler(this);
        zoomGesture = new ZoomGesture(this);
        clickGesture = new ClickGesture(this);
        recognizer = new GestureRecognizer(this);
        // Constructed with this manager but kept in no field and not added to gestures.
        new TouchGesture(this);

        gestures.add(gestureHandler);
        gestures.add(zoomGesture);
        gestures.add(clickGesture);
    }

    /**
     * Returns the gesture handler's cancelPending result; canRedo below returns commitPending's.
     */
    public boolean canUndo() {
        if (gestureHandler==null)
            return false;
        else
            return gestureHandler.cancelPending();
    }    
    public boolean canRedo() {
        if (gestureHandler==null)
            return false;
        else
            return gestureHandler.commitPending();
    }    
    public void reset(){
        gestureHandler.removeStrokesBefore(0);
    }

    public InkStroke[] getStrokes() {
        return gestureHandler.strokeArray;
    }

    public int getStrokeCount() {
        if (gestureHandler == null) {
            return 0;
        }
        // Returns whatever getPendingShape reports, not the length of strokeArray.
        return gestureHandler.getPendingShape();
    }

    public boolean hasCompletedStrokeOnPage(PageHolder pageHolder) {
        if (gestureHandler.strokeArray != null) {
            for (InkStroke inkStroke : gestureHandler.strokeArray) {
                // A stroke counts only if it belongs to this page and is both completed and
                // finished.
                if ((inkStroke.pageView==pageHolder)&&(inkStroke.completed)&&(inkStroke.finished)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasActiveStroke() {
        if (gestureHandler.strokeArray != null) {
            for (final InkStroke inkStroke : gestureHandler.strokeArray) {
                if (inkStroke.finished)
                    return true;
            }
        }
        return false;
    }

    public boolean handleRelease(boolean pageMovement) {
        return touchHandler.canHold(pageMovement);
    }

    public boolean isInkState() {
        return (zoomGesture!=null) && (zoomGesture.zooming);
    }

    public boolean onTouchEvent(MotionEvent event){
        touchHandler.dispatchTouch(event);
        // Always reports the event as consumed.
        return true;
    }
}
