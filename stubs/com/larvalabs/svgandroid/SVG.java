// Stand-in for svg-android's parsed image (not served): the drawing of an SVG that AndroidSVG
// parsed.
package com.larvalabs.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

/** One parsed SVG; its picture is recorded at the document's own size. */
public class SVG {
    private final com.caverock.androidsvg.SVG svg;

    SVG(com.caverock.androidsvg.SVG svg) {
        this.svg = svg;
    }

    public Picture getPicture() {
        return svg.renderToPicture();
    }

    /** The document's box: its view box, or else its own width and height. */
    public RectF getBounds() {
        RectF box = svg.getDocumentViewBox();
        return box != null ? box : new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
    }
}
