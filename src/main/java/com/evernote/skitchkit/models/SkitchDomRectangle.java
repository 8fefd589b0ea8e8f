package com.evernote.skitchkit.models;

/** A rectangle, rounded by its corner radius, given by its four vertices. */
public interface SkitchDomRectangle extends SkitchDomPolygon {
    float getCornerRadius();

    void setCornerRadius(float radius);
}
