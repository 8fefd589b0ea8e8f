/*
 * Mutable x,y pair with copy constructors from another point, a PointF and a MotionEvent's
 * position; translate shifts it in place, and equality compares the floats exactly.
 */
package com.evernote.skitchkit.models;

import android.graphics.PointF;
import android.view.MotionEvent;

/** A point of the document, in model coordinates unless a caller maps it. */
public class SkitchDomPoint {
    private float x;
    private float y;

    public SkitchDomPoint() {
    }

    public SkitchDomPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public SkitchDomPoint(SkitchDomPoint other) {
        this(other.x, other.y);
    }

    public SkitchDomPoint(PointF p) {
        this(p.x, p.y);
    }

    public SkitchDomPoint(MotionEvent e) {
        this(e.getX(), e.getY());
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void translate(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkitchDomPoint)) {
            return false;
        }
        SkitchDomPoint p = (SkitchDomPoint) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as distinct from -0.0, unlike ==, which
        // keeps equals consistent with hashCode.
        return Float.compare(x, p.x) == 0 && Float.compare(y, p.y) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same bit patterns that equals compares; (1,2) and (2,1) hash differently
        // because x is weighted by 31.
        return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
