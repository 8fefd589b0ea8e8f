/*
 * Tracks one touch or stylus stroke from first contact to lift, keeping its raw view-space points,
 * bounds, timing and screen offsets, plus copies mapped through matrix for the renderer. start()
 * resets all per-stroke state and creates a StrokeRenderer; addPoints() and endStroke() feed later
 * samples; acquire() records which gesture took the stroke. Each of these four ends by handing the
 * stroke to every gesture through dispatchToGestures(), so evolution must already hold the new
 * stage. Gestures tag the stroke through typeFlags, and later samples reach the renderer and the
 * batched dirty rectangle only while the handwriting flag is set.
 */
package com.evernote.eninkcontrol.gesture;

import android.graphics.Matrix;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.pageview.PageHolder;
import com.evernote.eninkcontrol.pageview.StrokeRenderer;

/**
 * Tracking object for a single stroke.
 */
public class InkStroke {

    /**
     * Source of serial numbers: each constructor takes the current value and increments it, so
     * serials follow creation order.
     */
    static private int instanceCount = 0;

    public enum EvolutionType { EvolutionTypeUndefined, EvolutionTypeStarted, EvolutionTypePointsAdded, EvolutionTypeCompleted, EvolutionTypeAcquired }
    public enum ToolType { ToolTypeUnknown, ToolTypeFinger, ToolTypeStylus, ToolTypeMouse;
        public boolean isStylus() { return ToolTypeStylus == this; }
        /**
         * Any tool type other than finger, stylus or mouse, such as TOOL_TYPE_ERASER, maps to
         * ToolTypeUnknown.
         */
        public static ToolType getToolTypeForMotionType(int motionType) {
            switch (motionType) {
                case MotionEvent.TOOL_TYPE_FINGER:
                    return ToolTypeFinger;
                case MotionEvent.TOOL_TYPE_STYLUS:
                    return ToolTypeStylus;
                case MotionEvent.TOOL_TYPE_MOUSE:
                    return ToolTypeMouse;
                default:
                    return ToolTypeUnknown;
            }
        }
    }

    private final TouchHandler controller;

    /**
     * Bit set of Gesture.GestureType._typevalue bits, written by setTypeFlag and updateFlagFor and
     * tested by hasType.
     */
    public int typeFlags = 0;

    /**
     * Gestures switch on this in onStrokeEvent; the constructor replaces it with
     * EvolutionTypeUndefined until start() runs.
     */
    EvolutionType evolution = InkStroke.EvolutionType.EvolutionTypeStarted;
    ToolType toolType = InkStroke.ToolType.ToolTypeUnknown;

    /** initial point for stroke */
    public float[] startPoint = {0, 0};

    /** initial point for stroke */
    public PUPointF startPos = new PUPointF();

    /** latest (current) tracking point */
    public PUPointF currentPos = new PUPointF();
    public PURectF bounds = new PURectF();

    /** latest point, mapped through the stroke matrix */
    public float[] lastPoint = {0, 0};
    public long startTime;
    public long lastTime;

    /** screen coordinates for the start point */
    public int[] startScreenOffset = {0, 0};

    /** screen coordinates for currentPos */
    public int[] screenOffset = {0, 0};

    /**
     * Holds up to 50 x,y pairs, so addPoints needs count of at most 50; mappedPoints has the same
     * layout after the matrix is applied.
     */
    public float[] pointBuffer = new float[100];
    public float[] mappedPoints = new float[100];

    /**
     * One timestamp per point, which gives the same 50-point limit per batch.
     */
    public long[] timestamps = new long[50];

    public PageHolder pageView;

    public int serial;
    /**
     * Area in view coordinates touched since the last invalidation, grown by addPoints and
     * endStroke and flushed by updateDirtyRect.
     */
    PURectF dirtyRect = new PURectF();

    /**
     * Once set, every later updateDirtyRect call invalidates, whatever the dirty area's size.
     */
    public boolean finished = false;

    StrokeRenderer renderer = null;

    public StrokeStyle page = null;

    /**
     * Replaced by controller.pointerLimit in the constructor; used as the dirty-area threshold and
     * by isSmall.
     */
    int touchSlop = 10;
    boolean completed = false;

    /**
     * Maps view coordinates into the renderer's space; inverseMatrix maps back, and both are set
     * in start().
     */
    Matrix matrix = new Matrix();
    Matrix inverseMatrix = new Matrix();

    Gesture owner = null;

    float[] tmpPoint = {0, 0};
    float[] tmpRect = {0, 0, 0, 0};
    PathItem snapshot = null;

    /**
     * Batches invalidation: until the stroke has finished once or completed, it waits for width
     * plus height of the dirty area to reach touchSlop. With touchSlop 10, a 4 by 5 area (sum 9)
     * waits and a 6 by 5 area (sum 11) is flushed. After flushing, the area restarts as a
     * 0.01-wide box at tmpPoint mapped back to view space when renderer.containsPoint accepts it,
     * else at currentPos.
     */
    private void updateDirtyRect() {
        if (finished || evolution == EvolutionType.EvolutionTypeCompleted
                || dirtyRect.width() + dirtyRect.height() >= touchSlop)
        {
            // if stroke isn't renderable, there is nothing to invalidate
            if (dirtyRect.isUnset() && evolution != EvolutionType.EvolutionTypeCompleted) {
                return;
            }

            finished = true;

            // grow by the stroke's half width
            float halfWidth = -inverseMatrix.mapRadius(renderer.halfWidth);
            dirtyRect.inset(halfWidth, halfWidth);
            controller.manager.pageController.invalidateRect(dirtyRect);
            // restart the dirty area at the last rendered point
            if (renderer.containsPoint(tmpPoint)) {
                inverseMatrix.mapPoints(tmpPoint);
                dirtyRect.set(tmpPoint[0], tmpPoint[1], tmpPoint[0] + 0.01f, tmpPoint[1] + 0.01f);
            } else {
                dirtyRect.set(currentPos.x, currentPos.y, currentPos.x + 0.01f, currentPos.y + 0.01f);
            }
        }
    }

    /**
     * Delivers this stroke to every gesture in manager order. For a completed stroke it also
     * compares the tracker's stroke count for this page before and after dispatch and, if the
     * handwriting flag was set before or after, refreshes page content when no completed stroke is
     * found, when the newest completed one lies on an active page, when this was the only stroke
     * before, or when none remain.
     */
    private void dispatchToGestures() {
        GestureManager manager = controller.manager;
        InkStroke lastCompleted = null;
        boolean isCompleted = evolution == EvolutionType.EvolutionTypeCompleted;
        boolean wasHandwriting = false;
        int countBefore;
        if (isCompleted) {
            countBefore = manager.strokeTracker.strokeCount(pageView);
            wasHandwriting = hasType(Gesture.GestureType.TypeHandwriting);
        } else {
            countBefore = 0;
        }
        for (Gesture gesture : manager.gestures) {
            gesture.onStrokeEvent(this);
        }
        if (isCompleted) {
            int countAfter = manager.strokeTracker.strokeCount(pageView);
            boolean isHandwriting = hasType(Gesture.GestureType.TypeHandwriting);
            if (wasHandwriting || isHandwriting) {
                InkStroke[] strokes = manager.strokeTracker.strokes;
                if (strokes != null) {
                    // find the most recent completed stroke
                    for (int idx = strokes.length - 1; idx >= 0; idx--) {
                        if (strokes[idx].completed) {
                            lastCompleted = strokes[idx];
                            break;
                        }
                    }
                }
                if (lastCompleted == null || manager.pageController.activePages.includes(lastCompleted.pageView)
                        || countBefore == 1 || countAfter == 0) {
                    manager.pageController.refreshContent();
                }
            }
        }
    }

    /**
     * Euclidean distance from the point to bounds, zero inside; with bounds left 10, right 20, top
     * 0, bottom 5, the point (23, 9) gives dx 3, dy 4 and returns 5.
     */
    public float distanceFromBounds(float x, float y) {
        float dx, dy;
        if (x < bounds.left) {
            dx = bounds.left - x;
        } else if (x > bounds.right) {
            dx = x - bounds.right;
        } else {
            dx = 0;
        }
        if (y < bounds.top) {
            dy = bounds.top - y;
        } else if (y > bounds.bottom) {
            dy = y - bounds.bottom;
        } else {
            dy = 0;
        }
        return (float) Math.hypot(dx, dy);
    }

    public float distanceFromBoundsTo(PUPointF p) {
        return distanceFromBounds(p.x, p.y);
    }

    /**
     * Measures from this stroke's current position to the other stroke's start through
     * mappedSegmentWidth, so it returns the rotated x difference and fills point with both rotated
     * components when point is non-null.
     */
    public float distanceToStroke(InkStroke stroke, PUPointF point) {
        return mappedSegmentWidth(currentPos.x, currentPos.y, stroke.startPos.x, stroke.startPos.y, point);
    }

    /**
     * Compares the bounds diagonal with touchSlop times multiplier; 6 by 8 bounds give 10, which
     * is not small for touchSlop 10 and multiplier 1 because the test is strict.
     */
    public boolean isSmall(float multiplier) {
        return Math.hypot(bounds.width(), bounds.height()) < touchSlop * multiplier;
    }

    /**
     * A negative difference, where this stroke began before the other's last sample, also counts
     * as recent.
     */
    public boolean isRecentAfter(InkStroke stroke) {
        return startTime - stroke.lastTime < controller.holdDelayMs;
    }

    public boolean isStylus2() {
        return toolType.isStylus();
    }

    /**
     * Every bit of the type's value must be set, not just one of them.
     */
    public boolean hasType(Gesture.GestureType type) {
        return ((typeFlags & type._typevalue) == type._typevalue);
    }

    public void requestRedraw() {
        controller.markActionPending();
    }

    /**
     * Rotates both endpoints with controller.rotationMatrix and returns the x difference; pt, when
     * given, gets both differences. With an identity rotation, (0,0) to (3,4) returns 3 and sets
     * pt to (3,4).
     */
    public float mappedSegmentWidth(float x1, float y1, float x2, float y2, PUPointF pt) {
        tmpRect[0] = x1;
        tmpRect[1] = y1;
        tmpRect[2] = x2;
        tmpRect[3] = y2;
        controller.rotationMatrix.mapPoints(tmpRect);
        if (pt != null) {
            pt.x = tmpRect[2] - tmpRect[0];
            pt.y = tmpRect[3] - tmpRect[1];
        }
        return tmpRect[2] - tmpRect[0];
    }

    public InkStroke(TouchHandler controller) {
        this.serial = instanceCount++;
        this.controller = controller;
        this.touchSlop = controller.pointerLimit;
        evolution = EvolutionType.EvolutionTypeUndefined;
    }

    /**
     * Dispatches EvolutionTypeAcquired so other gestures can see that owner took the stroke and
     * drop their own tracking of it.
     */
    public void acquire(Gesture g) {
        owner = g;
        evolution = EvolutionType.EvolutionTypeAcquired;
        dispatchToGestures();
    }

    /**
     * An empty batch changes nothing and dispatches nothing. Otherwise the batch is copied,
     * mapped, used to update position, bounds, screen offset and time, rendered when the stroke is
     * flagged as handwriting, and then dispatched.
     */
    public void addPoints(float[] buffer, long[] times, int count) {
        if (count <= 0) {
            return;
        }
        System.arraycopy(buffer, 0, pointBuffer, 0, count*2);
        // This overload maps count x,y pairs from pointBuffer into mappedPoints.
        matrix.mapPoints(mappedPoints, 0, pointBuffer, 0, count);
        System.arraycopy(times, 0, timestamps, 0, count);
        currentPos.x = pointBuffer[count*2-2];
        currentPos.y = pointBuffer[count*2-1];

        bounds.union(currentPos.x, currentPos.y);
        this.lastPoint[0] = mappedPoints[count*2-2]; // keep the mapped version
        this.lastPoint[1] = mappedPoints[count*2-1];

        ((View) controller.manager.pageController.host).getLocationOnScreen(screenOffset);
        // Host view's screen location plus the current point, truncated to whole pixels.
        screenOffset[0] = (int) (screenOffset[0] + currentPos.x);
        screenOffset[1] = (int) (screenOffset[1] + currentPos.y);

        lastTime = timestamps[count-1];
        evolution = EvolutionType.EvolutionTypePointsAdded;
        // The renderer gets mapped coordinates while dirtyRect gets raw view coordinates, since
        // invalidation happens in view space.
        if (null != renderer && hasType(Gesture.GestureType.TypeHandwriting)) {
            for (int i = 0; i < count; ++i) {
                renderer.addSample(mappedPoints[i*2], mappedPoints[i*2+1], timestamps[i]);
                dirtyRect.union(pointBuffer[i*2], pointBuffer[i*2+1]);
            }

            updateDirtyRect();
        }
        dispatchToGestures();
    }

    /**
     * lastPoint starts as the raw point and is then mapped in place, matching what addPoints
     * stores. For a handwriting stroke whose renderer has been detached, a new renderer is started
     * from startPoint before the last point is added.
     */
    public void endStroke(float x, float y, long t) {
        currentPos.x = x;
        currentPos.y = y;
        this.lastPoint[0] = x;
        this.lastPoint[1] = y;
        bounds.union(x, y);
        matrix.mapPoints(lastPoint); // keep the mapped version
        this.lastTime = t;
        completed = true;
        evolution = EvolutionType.EvolutionTypeCompleted;
        if (hasType(Gesture.GestureType.TypeHandwriting)) {
            if (renderer == null) {
                float handleWidth = controller.manager.pageController.getSelectionHandleSize(page);
                // Unlike start(), the replacement renderer always passes false for the mask flag.
                renderer = new StrokeRenderer(page, handleWidth, false, controller.manager.pageController.getScale());
                renderer.begin(startPoint[0], startPoint[1], startTime);
                dirtyRect.set(startPos.x, startPos.y, startPos.x + 0.1f, startPos.y + 0.1f);
            }
            renderer.addTimedPoint(lastPoint[0], lastPoint[1] + 0.01f, lastTime);
            if (dirtyRect.isUnset()) {
                dirtyRect.set(x, y, x, y);
            } else {
                dirtyRect.union(x, y);
            }
            updateDirtyRect();
        }
        dispatchToGestures();
    }

    /**
     * targetDirty is cleared first so it reports only what this call draws. An empty clipRect
     * still draws, clipped; a non-empty one draws only if the renderer intersects it; a null
     * clipRect draws unclipped.
     */
    public void drawClipped(Path path, PURectF clipRect, PURectF targetDirty,
                            StrokeRenderer.PointMapping pointMapping)
    {
        if (targetDirty != null) {
            targetDirty.setEmpty();
        }

        if (renderer != null) {
            if (clipRect != null) {
                if (clipRect.isEmpty() || renderer.intersects(clipRect)) {
                    renderer.drawTo(path, true, targetDirty, pointMapping);
                }
            } else {
                renderer.drawTo(path, false, targetDirty, pointMapping);
            }
        }
    }

    /**
     * The field is cleared before finish() so the stroke stops drawing through it; the finished
     * renderer's dirty area, grown by its half width, goes to the page view before a full
     * invalidation.
     */
    public void detachRenderer() {
        if (renderer != null) {
            StrokeRenderer r = renderer;
            renderer = null;
            r.finish();
            PURectF dirty = r.takeDirtyRect(false);
            if (dirty != null) {
                dirty.inset(-r.halfWidth, -r.halfWidth);
                pageView.addDirtyRect(dirty);
                controller.manager.pageController.invalidateRect(null);
            }
        }
    }

    /**
     * snapshot is reset on every call, and an event is sent only when a renderer exists and yields
     * a path item.
     */
    public void saveSnapshot() {
        snapshot = null;
        if (renderer != null) {
            renderer.finish();
            snapshot = renderer.toPathItem();
        }
        if (null != snapshot) {
            pageView.dispatchEvent(snapshot, page);
        }
    }

    public void setTypeFlag(int flag, boolean value) {
        if (value) {
            typeFlags |= flag;
        } else {
            typeFlags &= ~flag;
        }
    }

    public void updateFlagFor(Gesture gesture, boolean value) {
        setTypeFlag(gesture.type._typevalue, value);
    }

    /**
     * Resets all per-stroke state for a new contact. The matrix and its inverse must be set before
     * startPoint is mapped and the renderer begins. The mask flag is on only when settings are
     * enabled and the tool is not a stylus, and EvolutionTypeStarted is dispatched last, after
     * everything is ready.
     */
    public void start(int type, float x, float y, long time, PageHolder view, Matrix m) {
        matrix.set(m);
        matrix.invert(inverseMatrix);
        toolType = ToolType.getToolTypeForMotionType(type);
        startPos.set(x, y);
        currentPos.set(x, y);
        bounds.set(x, y, x, y);
        startPoint[0] = x;
        startPoint[1] = y;
        lastPoint[0] = x;
        lastPoint[1] = y;
        matrix.mapPoints(startPoint);
        startTime = time;
        lastTime = time;
        evolution = EvolutionType.EvolutionTypeStarted;
        this.pageView = view;
        // Style that both renderers and saveSnapshot() use for this stroke.
        page = controller.manager.pageController.getViewState();
        ((View) controller.manager.pageController.host).getLocationOnScreen(startScreenOffset);
        startScreenOffset[0] = (int) (startScreenOffset[0] + currentPos.x);
        startScreenOffset[1] = (int) (startScreenOffset[1] + currentPos.y);
        float effectiveRadius = controller.manager.pageController.getSelectionHandleSize(page);
        boolean isSafeMask = controller.manager.pageController.settings.enabled && !isStylus2();

        renderer = new StrokeRenderer(page, effectiveRadius, isSafeMask, controller.manager.pageController.getScale());
        renderer.begin(startPoint[0], startPoint[1], startTime);
        dirtyRect.set(startPos.x, startPos.y, startPos.x + 0.1f, startPos.y + 0.1f);
        dispatchToGestures();
    }
}
