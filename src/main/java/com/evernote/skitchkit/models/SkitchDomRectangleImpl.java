/*
 * Holds a rectangle node's vertex array and corner radius; the array is stored and returned as the
 * same reference, and the radius is 0 until set.
 */
package com.evernote.skitchkit.models;

public class SkitchDomRectangleImpl extends SkitchDomVectorImpl implements SkitchDomRectangle {
    private SkitchDomPoint[] vertices;
    private float cornerRadius;

    public SkitchDomRectangleImpl() {
        // Tags the node as TYPE_RECTANGLE.
        super(TYPE_RECTANGLE);
    }

    @Override
    public SkitchDomPoint[] getVertices() {
        return vertices;
    }

    @Override
    public void setVertices(SkitchDomPoint[] vertices) {
        this.vertices = vertices;
    }

    @Override
    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }
}
