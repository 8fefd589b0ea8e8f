// Stand-in for the RadaeePDF renderer (not served): a renderer that must be activated by its
// licence; with no licence it stays inactive, so no document opens.
package com.radaee.pdf;

/** Maps page points to bitmap pixels: x scaled and moved, y scaled and moved. */
public class Matrix {
    final float scaleX;
    final float scaleY;
    final float x0;
    final float y0;

    public Matrix(float scaleX, float scaleY, float x0, float y0) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.x0 = x0;
        this.y0 = y0;
    }
}
