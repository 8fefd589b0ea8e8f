/*
 * Looks for a two-finger pinch made from non-stylus strokes tagged as handwriting and turns it
 * into a zoom transform. A handwriting stroke becomes firstStroke unless it starts within 250 ms
 * of pendingTime, and a second stroke must start within 500 ms of it. While points arrive, the
 * pair's movement, alignment and directions decide whether to keep waiting, give up or acquire
 * both strokes and start the transform animation. endPair, reached on completion, on acquisition
 * by another gesture or on a failed check, clears the pair, moves pendingTime forward and posts
 * the final transform if zooming.
 */
package com.evernote.eninkcontrol.gesture;

import android.graphics.Matrix;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.stroke.transform.ZoomHelper;

/**
 *  Gesture that detects a zoom pose by two simultaneous drawing strokes in roughly opposite directions.
 */
public class ZoomGesture extends Gesture {

    /**
     * Comparing the absolute cosine with cos 60 treats directions between 60 and 120 degrees apart
     * as not aligned; cos 90 is used as a near-zero threshold for perpendicular motion.
     */
    private static final float cosSixtyDegrees = (float) Math.cos(Math.PI/3);
    private static final float cosNinetyDegrees = (float) Math.cos(Math.PI/2);

    /**
     * Latest time a pair ended or a quick stroke was passed over; a stroke whose last time is
     * within 250 ms of it is not paired and pushes it further forward.
     */
    private long pendingTime = 0;
    /**
     * Set when the pair's geometry is inconclusive, so later samples must pass the direction
     * checks before zooming starts.
     */
    private boolean waiting = false;
    boolean zooming = false;
    PUPointF tmpPoint = new PUPointF();
    Matrix zoomMatrix = new Matrix();
    ZoomHelper transformHelper = new ZoomHelper();

    InkStroke firstStroke, secondStroke;
    float startX, startY;
    private int minSpan;
    private float curveDistance;
    private float nearRadius;

    public ZoomGesture(GestureManager owner) {
        super(owner, GestureType.TypeZoom);
        // Thresholds in pixels scaled by dpiScale; a dpiScale of 2 gives minSpan 50, curveDistance
        // 60 and nearRadius 10.
        minSpan = (int)(25 * TouchHandler.dpiScale);
        curveDistance = 30 * TouchHandler.dpiScale;
        nearRadius = 5 * TouchHandler.dpiScale;
    }

    @Override
    void onStrokeEvent(InkStroke stroke) {

        switch (stroke.evolution) {
            case EvolutionTypeStarted: {
                if (zooming) {
                    endPair(stroke);
                }
                // Stylus strokes never start a pair and drop any pair being tracked.
                if (stroke.isStylus2()) {
                    if (null != firstStroke) {
                        endPair(stroke);
                    }
                    break;
                }
                if (null == firstStroke) {
                    long dt = stroke.lastTime - pendingTime;
                    if (dt < 250) {
                        pendingTime = stroke.lastTime;
                    } else if (stroke.hasType(Gesture.GestureType.TypeHandwriting)) {
                        firstStroke = stroke;
                        stroke.updateFlagFor(this, true);
                    }
                } else if (null == secondStroke) {
                    // The second stroke must start under 500 ms after the first; otherwise the old
                    // pair is dropped and this stroke may start a new one.
                    long dt = stroke.startTime - firstStroke.startTime;
                    if (dt < 500) {
                        secondStroke = stroke;
                        startX = firstStroke.currentPos.x;
                        startY = firstStroke.currentPos.y;
                        stroke.updateFlagFor(this, true);
                    } else {
                        endPair(null);
                        if (stroke.hasType(Gesture.GestureType.TypeHandwriting)) {
                            firstStroke = stroke;
                            stroke.updateFlagFor(this, true);
                        }
                    }
                } else {
                    // With both slots filled, a new handwriting stroke replaces the pair and
                    // becomes the new first stroke.
                    if (stroke.hasType(Gesture.GestureType.TypeHandwriting)) {
                        endPair(stroke);
                        firstStroke = stroke;
                        stroke.updateFlagFor(this, true);
                    }
                }
                break;
            }
            case EvolutionTypePointsAdded: {

                // Only strokes this gesture has flagged are examined, and endPair clears that
                // flag.
                if (!stroke.hasType(this.type)) {
                    // abort
                    break;
                }
                if (zooming) {
                    break;
                }

                if (null == firstStroke) /* no first stroke is being tracked */ {
                    break;
                }

                if (stroke != firstStroke && stroke != secondStroke) {
                    break;
                }

                if (null == secondStroke) {
                    // A lone first stroke is waited on while it is at most 500 ms old and its
                    // bounds width plus height stays under minSpan; with minSpan 50, 20 by 20
                    // bounds at 300 ms keep waiting, but at 600 ms the pair is dropped.
                    long dt = stroke.lastTime - firstStroke.startTime;
                    // keep waiting for a second stroke while the first one is recent and small
                    if (dt <= 500 && firstStroke.bounds.width() + firstStroke.bounds.height() < minSpan) {
                        break;
                    }
                    endPair(null);
                    break;
                }
                // check proximity between strokes

                float d0 = (float) Math.hypot(firstStroke.currentPos.x - startX, firstStroke.currentPos.y - startY);
                // d0 is how far the first stroke has moved since the second began and d1 is how
                // far the second has moved from its start.
                float d1 = (float) secondStroke.startPos.distanceTo(secondStroke.currentPos);

                float rad = nearRadius;
                if (d0 < rad && d1 < rad) {
                    // neither stroke has moved far enough yet
                    break;
                }
                // Exactly one stroke has moved at least nearRadius.
                if (d0 < rad || d1 < rad) {
                    if (waiting) {
                        break;
                    }

                    // If the rotated gap between the two starts is wider than curveDistance and
                    // more horizontal than vertical, the decision is deferred; the 0.01 keeps the
                    // ratio finite when the x gap is zero.
                    if ((Math.abs(firstStroke.mappedSegmentWidth(firstStroke.startPos.x, firstStroke.startPos.y, secondStroke.startPos.x, secondStroke.startPos.y, tmpPoint))) > curveDistance
                        && (Math.abs(tmpPoint.y) / (Math.abs(tmpPoint.x) + 0.01) < 1.0))
                    {
                        waiting = true;
                        break;
                    }

                    // check alignment
                    float dx = firstStroke.startPos.x - secondStroke.startPos.x;
                    float dy = firstStroke.startPos.y - secondStroke.startPos.y;
                    // Takes the stroke that moved farther and the cosine between its motion and
                    // the line joining the starts. With starts at (0,0) and (100,0), motion (0,10)
                    // gives 0 and defers, while motion (10,0) gives -1 and counts as aligned.
                    InkStroke stroke1 = d0 > d1 ? firstStroke : secondStroke;
                    float dx2 = stroke1.currentPos.x - stroke1.startPos.x;
                    float dy2 = stroke1.currentPos.y - stroke1.startPos.y;
                    float dot = (float) ((dx * dx2 + dy * dy2) / Math.hypot(dx, dy) / Math.hypot(dx2, dy2));
                    if (Math.abs(dot) < cosSixtyDegrees) {
                        waiting = true;
                        break;
                    }
                }

                // When deferred, near-perpendicular motion ends the pair; opposite motion must
                // also pass the alignment check again, and motion in the same direction goes on to
                // zoom.
                if (waiting) {
                    // check that they aren't parallel
                    float dx = firstStroke.currentPos.x - firstStroke.startPos.x;
                    float dy = firstStroke.currentPos.y - firstStroke.startPos.y;
                    float dx2 = secondStroke.currentPos.x - secondStroke.startPos.x;
                    float dy2 = secondStroke.currentPos.y - secondStroke.startPos.y;
                    float dot = (float) ((dx * dx2 + dy * dy2) / Math.hypot(dx, dy) / Math.hypot(dx2, dy2));
                    if (Math.abs(dot) < cosNinetyDegrees) {
                        endPair(null);
                        break;
                    }
                    if (dot < 0) {
                        // check alignment again
                        dx = firstStroke.startPos.x - secondStroke.startPos.x;
                        dy = firstStroke.startPos.y - secondStroke.startPos.y;
                        InkStroke stroke1 = d0 > d1 ? firstStroke : secondStroke;
                        dx2 = stroke1.currentPos.x - stroke1.startPos.x;
                        dy2 = stroke1.currentPos.y - stroke1.startPos.y;
                        dot = (float)((dx * dx2 + dy * dy2) / Math.hypot(dx, dy) / Math.hypot(dx2, dy2));
                        if (Math.abs(dot) < cosSixtyDegrees) {
                            endPair(null);
                            break;
                        }
                    }
                }

                // Each acquire dispatches EvolutionTypeAcquired, which this gesture ignores
                // because it is the owner.
                firstStroke.acquire(this);
                secondStroke.acquire(this);

                zooming = true;
                zoomMatrix.reset();
                transformHelper.flags = 0;
                this.manager.strokeTracker.resetState(0L);
                PageController controller = this.manager.pageController;
                zoomMatrix.reset();
                // zoomMatrix is filled from both strokes, and the animation is updated only when
                // the computation succeeds and the helper reports a valid result.
                if (transformHelper.computeTransform(firstStroke, secondStroke, 6, zoomMatrix, true)
                    && transformHelper.isValid())
                {
                    controller.updateTransformAnimation(transformHelper, true);
                }
                break;
            }
            case EvolutionTypeCompleted: {

                if (!stroke.hasType(this.type)) {
                    // abort
                    break;
                }
                // When either paired stroke lifts during a zoom, pendingTime is cleared and the
                // partner stroke is finished through the touch handler before endPair posts the
                // transform.
                if (stroke == firstStroke || stroke == secondStroke) {
                    if (zooming) {
                        pendingTime = 0;
                        GestureManager controller = this.manager;
                        InkStroke active = stroke == firstStroke ? secondStroke : firstStroke;
                        controller.touchHandler.finishStroke(active);
                    }
                    endPair(null);
                }
                break;
            }
            case EvolutionTypeAcquired: {
                // Another gesture's acquisition ends the pair, unless that gesture is the rejected
                // type and the stroke is not one of the pair.
                if (stroke.owner != this && (stroke.owner.type != Gesture.GestureType.TypeRejected
                    || stroke == firstStroke || stroke == secondStroke))
                {
                    endPair(stroke);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears this gesture's flag on both strokes and raises pendingTime to the latest of itself,
     * the first stroke's last time and the given stroke's last time. It resets waiting and, if a
     * zoom was running, posts zoomMatrix as the final transform.
     */
    void endPair(InkStroke stroke) {
        if (null != firstStroke) {
            firstStroke.updateFlagFor(this, false);
            pendingTime = Math.max(pendingTime, firstStroke.lastTime);
        }
        if (null != secondStroke) {
            secondStroke.updateFlagFor(this, false);
        }

        firstStroke = secondStroke = null;
        if (stroke != null) {
            if (pendingTime < stroke.lastTime) {
                pendingTime = stroke.lastTime;
            }
        }
        waiting = false;
        if (zooming) {
            zooming = false;
            PageController controller = this.manager.pageController;
            controller.postTransform(transformHelper, zoomMatrix, true);
        }
    }
}
