package com.evernote.skitchkit.views.render.pdf;

import android.content.res.Resources;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

/**
 * Provides a context for the dom rendering algorithm.  Useful for providing 'global' information.
 * Holds the information about the context of the note that is not needed to render a
 * specific domnode.
 */
public class PdfRenderContext {
    private PdfStamper writer;
    private PdfReader fontSet;
    private Document settings;
    private Resources resources;

    /**
     * All four values are stored as given and never changed afterwards. The settings value has no
     * getter here.
     */
    public PdfRenderContext(PdfStamper writer, PdfReader fontSet, Document settings, Resources resources) {
        this.writer = writer;
        this.fontSet = fontSet;
        this.settings = settings;
        this.resources = resources;
    }

    public PdfStamper getWriter() {
        return writer;
    }

    public PdfReader getFontSet() {
        return fontSet;
    }

    public Resources getResources() {
        return resources;
    }
}
