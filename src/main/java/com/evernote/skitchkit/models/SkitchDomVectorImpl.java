/*
 * Keeps a drawn path as its path-data string, with stroke, fill and line width, and derives
 * drawing geometry from that string on demand. Each call to getEnumerablePath parses the string
 * afresh into a new EnumerablePath, and the Android path and the centre are built from that
 * result. Nothing is cached, so a change made through setPath shows up on the next call. The
 * protected constructor lets subclasses record their own type string.
 */
package com.evernote.skitchkit.models;

import android.graphics.Path;
import android.graphics.Point;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.views.EnumerablePath;

public class SkitchDomVectorImpl extends SkitchDomNodeImpl implements SkitchDomVector {
    private String path;
    private SkitchDomColor strokeColor;
    private SkitchDomColor fillColor;
    private float lineWidth;

    public SkitchDomVectorImpl() {
        super(TYPE_VECTOR);
    }

    /**
     * Lets a subclass pass the type string that its nodes are serialized and parsed under.
     */
    protected SkitchDomVectorImpl(String type) {
        super(type);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public EnumerablePath getEnumerablePath() {
        // A new path is built on every call, so a caller may transform it, as the rotator does,
        // without changing the stored string until it calls setPath.
        EnumerablePath p = new EnumerablePath();
        String data = getPath();
        // With no path data, an empty path is returned rather than null.
        if (data != null) {
            p.parse(data);
        }
        return p;
    }

    @Override
    public Path getAndroidPath() {
        // Returns null when there is no path data, unlike getEnumerablePath, which returns an
        // empty path in that case.
        return getPath() == null ? null : getEnumerablePath().toAndroidPath();
    }

    @Override
    public SkitchDomPoint getCenter() {
        // Parses the path again just for its centre. android.graphics.Point holds ints, so the
        // centre comes out in whole units.
        Point c = getEnumerablePath().getCenter();
        return new SkitchDomPoint(c.x, c.y);
    }

    @Override
    public SkitchDomColor getStrokeColor() {
        return strokeColor;
    }

    @Override
    public void setStrokeColor(SkitchDomColor color) {
        this.strokeColor = color;
    }

    @Override
    public SkitchDomColor getFillColor() {
        return fillColor;
    }

    @Override
    public void setFillColor(SkitchDomColor color) {
        this.fillColor = color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** The tool colour of the stroke, or of the fill for a shape with no stroke. */
    @Override
    public FillPaint getColor() {
        // The stroke colour wins over the fill colour; when both are null, no paint is made and
        // the method returns null.
        SkitchDomColor c = strokeColor != null ? strokeColor : fillColor;
        return c == null ? null : FillPaint.fromColor(c.argb());
    }
}
