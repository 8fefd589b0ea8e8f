/*
 * Wraps one packed ARGB int; the copy and FillPaint constructors only take that int, and equality,
 * hashing and the hex string all derive from it alone.
 */
package com.evernote.skitchkit.models;

import android.graphics.Color;

import com.evernote.bezier.settings.FillPaint;

/** An ARGB colour of a node's stroke or fill. */
public class SkitchDomColor {
    private int argb;

    public SkitchDomColor(int argb) {
        this.argb = argb;
    }

    public SkitchDomColor(FillPaint paint) {
        this(paint.getColor());
    }

    public SkitchDomColor(SkitchDomColor other) {
        this(other.argb);
    }

    public int argb() {
        return argb;
    }

    public int getAlpha() {
        return Color.alpha(argb);
    }

    /**
     * Keeps the RGB bits and replaces the top byte; alpha is masked to 8 bits first, so 0x1ff sets
     * 0xff.
     */
    public void setAlpha(int alpha) {
        argb = (argb & 0x00ffffff) | ((alpha & 0xff) << 24);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkitchDomColor && ((SkitchDomColor) o).argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%08x", argb);
    }
}
