package com.evernote.skitchkit.models;

/** An ellipse given by its centre, its two radii and its rotation theta. */
public interface SkitchDomEllipse extends SkitchDomVector {
    SkitchDomPoint getCenter();

    void setCenter(SkitchDomPoint center);

    Float getXRadius();

    void setXRadius(float radius);

    Float getYRadius();

    void setYRadius(float radius);

    Float getTheta();

    void setTheta(float theta);
}
