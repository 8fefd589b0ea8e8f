// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text;

/** A rectangle in points, from its lower left to its upper right corner. */
public class Rectangle {
    protected float llx;
    protected float lly;
    protected float urx;
    protected float ury;

    public Rectangle(float llx, float lly, float urx, float ury) {
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
    }

    public float getWidth() {
        return urx - llx;
    }

    public float getHeight() {
        return ury - lly;
    }
}
