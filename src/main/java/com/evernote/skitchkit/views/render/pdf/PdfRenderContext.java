package com.evernote.skitchkit.views.render.pdf;

import android.content.res.Resources;

import e.h.c.t0.p2;
import e.h.c.t0.x2;

/**
 * Provides a context for the dom rendering algorithm.  Useful for providing 'global' information.
 * Holds the information about the context of the note that is not needed to render a
 * specific domnode.
 */
public class PdfRenderContext {
    private x2 writer;
    private p2 fontSet;
    private e.h.c.j_2 settings;
    private Resources resources;

    /**
     * All four values are stored as given and never changed afterwards. The settings value has no
     * getter here.
     */
    public PdfRenderContext(x2 writer, p2 fontSet, e.h.c.j_2 settings, Resources resources) {
        this.writer = writer;
        this.fontSet = fontSet;
        this.settings = settings;
        this.resources = resources;
    }

    public x2 getWriter() {
        return writer;
    }

    public p2 getFontSet() {
        return fontSet;
    }

    public Resources getResources() {
        return resources;
    }
}
