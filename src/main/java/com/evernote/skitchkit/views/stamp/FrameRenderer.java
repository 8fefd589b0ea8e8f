/*
 * Fills the given crop rectangle with a very light grey at 5% opacity after setting a 2 pt line
 * style. Save and restore keep these settings from reaching later drawing.
 */
package com.evernote.skitchkit.views.stamp;

import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class FrameRenderer {
    private PdfStyleWriter painter;

    public FrameRenderer() {
        this.painter = new PdfStyleWriter();
    }

    public void drawFrame(PdfContentByte cb, Rectangle inScope) {
        cb.saveState();

        painter.setLineStyle(cb, 2f);
        painter.setAlpha(cb, 0.05f);
        painter.setColors(cb, 0xF5F5F5);

        cb.rectangle(inScope.getLeft(), inScope.getBottom(), inScope.getWidth(), inScope.getHeight());

        cb.fill();
        cb.restoreState();
    }
}
