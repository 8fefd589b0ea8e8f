package com.evernote.skitchkit.views.stamp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;
import com.evernote.skitchkit.views.render.shadow.BlurShadowMaker;
import com.evernote.skitchkit.views.render.shadow.ShadowBitmap;

import e.h.c.j0;
import e.h.c.r;
import e.h.c.t0.r0;

import java.io.ByteArrayOutputStream;

public class ShadowRenderer {

    private static final int borderColor = e.h.c.d_2.b.c();
    private static final int shadowColor = Color.argb(70, 0, 0, 0);
    private PdfStyleWriter painter;

    public ShadowRenderer() {
        this.painter = new PdfStyleWriter();
    }

    /**
     * The shadow box is the crop moved out by half the padding and drawn as a rounded rect with a
     * corner radius of 5.
     */
    public void drawShadow(r0 cb, j0 crop, float padding) {
        j0 newPadding = new j0(
                crop.p() - padding / 2,
                crop.n() + padding / 2,
                crop.u() + (crop.p() - padding / 2) + padding,
                crop.o() + (crop.n() + padding / 2) - padding * 1.5f
        );

        //Shadow
        cb.l0();

        final float alphaInPdf = 0.2f;
        painter.setAlpha(cb, alphaInPdf);

        Path p = new Path();

        RectF xform = new RectF(
                newPadding.p(),
                newPadding.s(),
                newPadding.q(),
                newPadding.n()
        );

        RectF xformTarget = new RectF(
                crop.p(),
                crop.n(),
                crop.q(),
                crop.s()
        );

        // The rounded rect and the crop rect are in one path, so the blurred bitmap covers both
        // shapes.
        p.addRoundRect(xform, 5, 5, Path.Direction.CW);
        p.addRect(xformTarget, Path.Direction.CW);

        //generate bitmap shadow and use it to draw a rect

        BlurShadowMaker sm = new BlurShadowMaker();
        Paint shadowPaint = sm.getPaint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shadowColor);
        sm.applyPaint(shadowPaint);

        Matrix xfrm = new Matrix();
        // Turns the path by 180 degrees, the same way transformPageRect flips pages, before it is
        // made into a bitmap.
        xfrm.preRotate(180);
        p.transform(xfrm);

        ShadowBitmap gen = sm.makeBitmap(p, 1f, 0, 0);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap compressed = gen.getBitmap();
        compressed.compress(Bitmap.CompressFormat.PNG, 100, bao);

        try {
            final r shadowObject = r.b0(bao.toByteArray());

            shadowObject.C0(
                    newPadding.p() - gen.getOffsetX(),
                    newPadding.s() - gen.getOffsetY() + 1
            );

            cb.e(shadowObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bitmap is freed after its PNG bytes are copied, even if the image could not be made.
        compressed.recycle();
        cb.g0();

        //Border
        final float borderWidth = 3;

        cb.l0();
        painter.setLineStyle(cb, borderWidth);

        painter.setColors(cb, borderColor);

        cb.W(crop.p(), crop.n(), crop.u(), crop.o());

        cb.h0(newPadding.p(), newPadding.n(), newPadding.u(), newPadding.o(), 5);
        cb.G();
        cb.g0();
    }

}
