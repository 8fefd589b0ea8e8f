package com.evernote.skitchkit.models;

import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;

/** A drawn path: its SVG-style path data, stroke, fill and line width. */
public interface SkitchDomVector extends SkitchDomNode {
    String getPath();

    void setPath(String path);

    /** The path data parsed into a new path. */
    EnumerablePath getEnumerablePath();

    /** The path data as an Android path, ready to draw. */
    Path getAndroidPath();

    SkitchDomPoint getCenter();

    SkitchDomColor getStrokeColor();

    void setStrokeColor(SkitchDomColor color);

    SkitchDomColor getFillColor();

    void setFillColor(SkitchDomColor color);

    float getLineWidth();

    void setLineWidth(float width);
}
