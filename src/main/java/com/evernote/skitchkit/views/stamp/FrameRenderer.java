package com.evernote.skitchkit.views.stamp;

import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;

import e.h.c.j0;
import e.h.c.t0.r0;

public class FrameRenderer {
    private PdfStyleWriter painter;

    public FrameRenderer() {
        this.painter = new PdfStyleWriter();
    }

    public void drawFrame(r0 cb, j0 inScope) {
        cb.l0();

        painter.setLineStyle(cb, 2f);
        // An alpha of 0.05 makes this frame nearly invisible, so it mostly marks out the area.
        painter.setAlpha(cb, 0.05f);
        painter.setColors(cb, 0xF5F5F5);

        cb.W(inScope.p(), inScope.n(), inScope.u(), inScope.o());

        cb.G();
        cb.g0();
    }
}
