/*
 * Stores a line node's two endpoints by reference: the setters keep the given points, so changing
 * a point later moves the line.
 */
package com.evernote.skitchkit.models;

public class SkitchDomLineImpl extends SkitchDomVectorImpl implements SkitchDomLine {
    private SkitchDomPoint startPoint;
    private SkitchDomPoint endPoint;

    /**
     * Tags the node as TYPE_LINE for getType.
     */
    public SkitchDomLineImpl() {
        super(TYPE_LINE);
    }

    @Override
    public SkitchDomPoint getStartPoint() {
        return startPoint;
    }

    @Override
    public void setStartPoint(SkitchDomPoint point) {
        this.startPoint = point;
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        return endPoint;
    }

    @Override
    public void setEndPoint(SkitchDomPoint point) {
        this.endPoint = point;
    }
}
