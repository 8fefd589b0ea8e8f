package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch point of a pen stroke on its way to the stroke's path: where it is, whether it starts
 * a new piece of the stroke, and the historical points the touch event batched before it.
 */
public class DrawingPoint {
    private final PointF point;
    private final boolean start;
    private final List<PointF> controlPoints;

    public DrawingPoint(float x, float y, boolean start) {
        this.point = new PointF(x, y);
        this.start = start;
        this.controlPoints = null;
    }

    public DrawingPoint(MotionEvent event, boolean start) {
        this.point = new PointF(event.getX(), event.getY());
        this.start = start;
        int n = event.getHistorySize();
        this.controlPoints = n > 0 ? new ArrayList<PointF>(n) : null;
        for (int i = 0; i < n; i++) {
            controlPoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
        }
    }

    public PointF getPoint() {
        return point;
    }

    public boolean isStart() {
        return start;
    }

    /** The batched points before this one, oldest first; null when there were none. */
    public List<PointF> getControlPoints() {
        return controlPoints;
    }
}
