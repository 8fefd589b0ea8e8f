/*
 * Picks out a single small handwriting stroke as a tap. A handwriting stroke that starts at least
 * 1000 ms after the previous handwriting stroke's last time is flagged for this gesture and held
 * as pendingStroke. Growth beyond small, acquisition by another owner, or a second qualifying
 * start drops it through release(). If the pending stroke finishes still small, its start point is
 * hit-tested on the page controller: a hit acquires the stroke and requests a redraw, a miss calls
 * the manager's canUndo.
 */
package com.evernote.eninkcontrol.gesture;

public class ClickGesture extends Gesture {
    /**
     * Last handwriting stroke seen starting; its lastTime becomes lastEventTime when the next
     * handwriting stroke starts.
     */
    private InkStroke previousStroke = null;

    private long lastEventTime = 0;

    InkStroke pendingStroke;

    public ClickGesture(GestureManager manager) {
        super(manager, GestureType.TypeClick);
    }

    @Override
    void onStroke(InkStroke stroke) {
        switch (stroke.evolution) {
            case Started:
                if (stroke.hasType(GestureType.TypeHandwriting)) {
                    if ((previousStroke != null) && previousStroke.hasType(GestureType.TypeHandwriting)) {
                        lastEventTime = previousStroke.lastTime;
                    }
                    previousStroke = stroke;
                    // Example: the previous stroke ended at 5000 ms; a start at 5800 is ignored, a
                    // start at 6200 qualifies.
                    if (stroke.startTime - lastEventTime >= 1000) {

                        // A second qualifying start while one is pending clears the old candidate
                        // and does not take its place.
                        if (pendingStroke != null) {
                            release();
                        } else {
                            stroke.updateFlagFor(this, true);
                            pendingStroke = stroke;
                        }
                    }
                }
                break;
            case Updated:
                // Only strokes carrying this gesture's type are considered.
                if (!stroke.hasType(type))
                    break;
                // a pending stroke that is no longer small is not a click
                if ((pendingStroke == null) || !pendingStroke.isSmall(2)) {
                    release();
                }
                break;
            case Finished:
                if (!stroke.hasType(type))
                    break;
                if (pendingStroke != null) {
                    if (stroke.hasType(GestureType.TypeHandwriting)) {
                        boolean small;
                        small = (stroke == pendingStroke) && (pendingStroke != null) && pendingStroke.isSmall(2);
                        if (small) {
                            // The start position is truncated to int before the hit test.
                            if (manager.pageController.hitTestPoint((int)stroke.startPos.x,(int) stroke.startPos.y, true)) {
                                stroke.acquire(this);
                                stroke.requestRedraw();
                            } else {
                                manager.canUndo();
                            }
                            release();
                        } else {
                            release();
                        }
                    } else if (stroke == pendingStroke) {
                        release();
                    }
                }
                break;
            case Acquired:
                // A stroke taken by any other owner ends the click candidate.
                if (stroke.owner == this) {
                } else {
                    release();
                }
                break;
        }
    }

    void release() {
        if (pendingStroke != null)
            pendingStroke.updateFlagFor(this, false);
        pendingStroke = null;
    }
}
