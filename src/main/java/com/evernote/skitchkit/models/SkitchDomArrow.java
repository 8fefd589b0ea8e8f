package com.evernote.skitchkit.models;

/** An arrow from a start point to an end point; its drawn outline is the vector's path. */
public interface SkitchDomArrow extends SkitchDomVector {
    SkitchDomPoint getStartPoint();

    void setStartPoint(SkitchDomPoint point);

    SkitchDomPoint getEndPoint();

    void setEndPoint(SkitchDomPoint point);

    /** The arrow head size the tool drew it with, or null for the default. */
    Float getToolArrowSize();

    void setToolArrowSize(Float size);
}
