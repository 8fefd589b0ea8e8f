/*
 * Frame stored as x, y, width and height; right, bottom and centre are computed from them, and the
 * RectF and Rect conversions give Android's left, top, right, bottom form. Width and height are
 * not checked, so a negative size gives a right edge left of x.
 */
package com.evernote.skitchkit.models;

import android.graphics.Rect;
import android.graphics.RectF;

/** An axis-aligned frame given by its top-left corner and its size. */
public class SkitchDomRect {
    private float x;
    private float y;
    private float width;
    private float height;

    public SkitchDomRect() {
    }

    public SkitchDomRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public SkitchDomRect(SkitchDomRect other) {
        this(other.x, other.y, other.width, other.height);
    }

    public SkitchDomRect(RectF r) {
        this(r.left, r.top, r.width(), r.height());
    }

    public SkitchDomRect(Rect r) {
        this(r.left, r.top, r.width(), r.height());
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    public float getCenterX() {
        return x + width / 2f;
    }

    public float getCenterY() {
        return y + height / 2f;
    }

    public RectF getRectF() {
        return new RectF(x, y, getRight(), getBottom());
    }

    public Rect getRect() {
        // Each edge is rounded on its own, so the integer width can differ from Math.round(width):
        // x 0.4 with width 1.2 gives left 0, right 2, width 2.
        return new Rect(Math.round(x), Math.round(y), Math.round(getRight()), Math.round(getBottom()));
    }

    /** True when both frames cover the same whole-number rect. */
    public boolean roundedEquals(SkitchDomRect other) {
        // Compares the rounded rects; for example 10.2,5,20,20 and 9.9,5,20.4,20 both round to
        // left 10, top 5, right 30, bottom 25.
        return other != null && getRect().equals(other.getRect());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SkitchDomRect)) {
            return false;
        }
        SkitchDomRect r = (SkitchDomRect) o;
        // Exact float comparison, so frames that differ by a fraction are unequal here even when
        // roundedEquals holds.
        return Float.compare(x, r.x) == 0 && Float.compare(y, r.y) == 0
                && Float.compare(width, r.width) == 0 && Float.compare(height, r.height) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes through RectF, whose edges derive from the same four fields, so equal frames hash
        // alike.
        return getRectF().hashCode();
    }

    @Override
    public String toString() {
        return x + "," + y + "," + width + "," + height;
    }
}
