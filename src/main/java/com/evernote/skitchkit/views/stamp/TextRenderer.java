package com.evernote.skitchkit.views.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.render.pdf.FontLookupException;
import com.evernote.skitchkit.views.render.pdf.PdfFontLoader;
import com.evernote.skitchkit.views.render.pdf.SystemFontList;

import e.h.c.i0;
import e.h.c.t0.r0;

/**
 * Draws text runs with fonts loaded from system font paths: Roboto-Italic for italic text and
 * Roboto-Bold otherwise.
 */
public class TextRenderer {

    private PdfFontLoader loaderForRoboto;
    private PdfFontLoader loaderForRobotoBold;

    private e.h.c.t0.b4.a rtlTextHelper;

    public TextRenderer(Resources resources) throws Exception {
        this.loaderForRoboto = new PdfFontLoader(new SystemFontList("/system/fonts/Roboto-Italic.ttf"));
        this.loaderForRobotoBold = new PdfFontLoader(new SystemFontList("/system/fonts/Roboto-Bold.ttf"));
        this.rtlTextHelper = new e.h.c.t0.b4.a();
    }

    public void drawText(r0 cb, PointF pos, float textSize, int textColor, String label, int align, boolean isItalic, Resources resources) {
        cb.l0();
        cb.m();

        i0 data;
        // If resources is null or the font layout fails, the method returns before any drawing,
        // after the save and m() calls. Those calls are then never matched.
        try {
            if (resources == null) {
                throw new FontLookupException();
            }

            data = isItalic ? loaderForRoboto.layout(label) : loaderForRobotoBold.layout(label);
        } catch (Exception e) {
            e.printStackTrace();

            return;
        }
        cb.C0(0);

        int startX = 0;
        e.h.c.d_2 color = new e.h.c.d_2(textColor);
        cb.p0(color);
        cb.O0(0);
        for (e.h.c.g_2 ck : data.getChunks()) {
            String text = ck.b();
            SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(text);
            // Right-to-left runs go through the RTL helper before drawing so they show in reading
            // order.
            if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
                text = rtlTextHelper.d(text);
            }

            cb.t0(ck.c().c(), textSize);
            cb.U0(align, text, pos.x + startX, pos.y, 0);


            // Align 0 moves the pen right by each run's width. Other aligns move it left. The
            // width is cut to an int each time.
            if (align == 0) {
                startX = (int) (startX + ck.c().c().t(text, textSize));
            } else {
                startX = (int) (startX - ck.c().c().t(text, textSize));
            }
        }
        cb.B();
        cb.g0();
    }
}
