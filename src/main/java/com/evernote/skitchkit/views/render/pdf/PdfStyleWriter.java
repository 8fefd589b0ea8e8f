package com.evernote.skitchkit.views.render.pdf;

import e.h.c.t0.h1;
import e.h.c.t0.r0;
import e.h.c.t0.t1;
import e.h.c.t0.w1;

/**
 * 设置pdf的样式：颜色、线条样式和透明度
 */
public class PdfStyleWriter {

    /**
     * Uses the same colour for both setters, so fill and stroke always match.
     */
    public void setColors(r0 cb, int color) {
        cb.p0(new e.h.c.d_2(color));
        cb.r0(new e.h.c.d_2(color));
    }

    public void setLineStyle(r0 cb, float lineWidth) {
        cb.C0(lineWidth);
        // Both values are passed as 1 regardless of the line width.
        cb.x0(1);
        cb.B0(1);
    }

    // 设置透明度
    public void setAlpha(r0 cb, float alpha) {

        h1 fillDict = new h1();
        // Both graphics-state entries get the same alpha, applied together through one dictionary.
        fillDict.z(t1.Q, new w1((double) alpha));
        fillDict.z(t1.P, new w1((double) alpha));
        cb.u0(fillDict);
    }
}
