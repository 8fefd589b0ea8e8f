package com.evernote.skitchkit.models;

/** A closed shape through its vertices. */
public interface SkitchDomPolygon extends SkitchDomVector {
    SkitchDomPoint[] getVertices();

    void setVertices(SkitchDomPoint[] vertices);
}
