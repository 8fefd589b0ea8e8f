/*
 * Mutable rectangle: x and y are the top left and width and height the size, all public so callers
 * grow or move it in place.
 */
package com.evernote.ink.graphics;

/** An integer rectangle in pixels. */
public class Bounds {
    public int x;
    public int y;
    public int width;
    public int height;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
