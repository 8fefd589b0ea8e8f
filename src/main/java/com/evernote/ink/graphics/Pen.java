package com.evernote.ink.graphics;

/**
 * The nib that a painter draws lines with: its width in pixels and the tolerance, in eighths of a
 * pixel, under which a move is too short to draw.
 */
public class Pen {
    private final int width;
    private final int tolerance;

    public Pen(int width, int tolerance) {
        this.width = width;
        this.tolerance = tolerance;
    }

    public int getWidth() {
        return width;
    }

    public int getTolerance() {
        return tolerance;
    }
}
