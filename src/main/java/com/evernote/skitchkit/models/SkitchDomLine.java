package com.evernote.skitchkit.models;

/** A straight line between two points. */
public interface SkitchDomLine extends SkitchDomVector {
    SkitchDomPoint getStartPoint();

    void setStartPoint(SkitchDomPoint point);

    SkitchDomPoint getEndPoint();

    void setEndPoint(SkitchDomPoint point);
}
