// Stand-in for svg-android's builder (not served): reads an SVG resource and hands the parsing on
// to AndroidSVG (com.caverock:androidsvg), which is served.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

/** Collects where the SVG comes from, then parses it in build(). */
public class SVGBuilder {
    private Resources resources;
    private int resId;

    public SVGBuilder readFromResource(Resources resources, int resId) {
        this.resources = resources;
        this.resId = resId;
        return this;
    }

    /** Parses the raw SVG resource; a malformed or missing one throws an unchecked exception. */
    public SVG build() {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new IllegalArgumentException("SVG resource " + resId + " can't be parsed", e);
        }
    }
}
