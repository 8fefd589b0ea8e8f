package com.evernote.skitchkit.views.render.pdf;

import com.itextpdf.text.pdf.PdfContentByte;

/**
 * Represents a path close command, applies to the given canvas.
 */
public class ClosePathSegment extends PathSegment{

    /**
     * Apply the close path segment to the given canvas.
     * @param cr
     */
    @Override
    public void apply(PdfContentByte cr) {
        if(cr == null){
            return;
        }
        // Does nothing when no canvas is given.
        cr.closePath();
    }
}
