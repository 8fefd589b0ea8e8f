/*
 * Draws a soft drop shadow and a border around a stamp. It derives an outer rounded rectangle from
 * the crop and padding, then builds an Android Path of that outline plus the crop. BlurShadowMaker
 * blurs the path into a bitmap, which is embedded as a PNG image at 20% opacity. A 3 pt light grey
 * line is then stroked around both the crop and the rounded rectangle.
 */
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

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

import java.io.ByteArrayOutputStream;

public class ShadowRenderer {

    private static final int borderColor = BaseColor.LIGHT_GRAY.getRGB();
    private static final int shadowColor = Color.argb(70, 0, 0, 0);
    private PdfStyleWriter painter;

    public ShadowRenderer() {
        this.painter = new PdfStyleWriter();
    }

    public void drawShadow(PdfContentByte cb, Rectangle crop, float padding) {
        // With padding 45, the outer box's edges are left - 22.5, bottom + 22.5, right + 22.5 and
        // top - 45.
        Rectangle newPadding = new Rectangle(
                crop.getLeft() - padding / 2,
                crop.getBottom() + padding / 2,
                crop.getWidth() + (crop.getLeft() - padding / 2) + padding,
                crop.getHeight() + (crop.getBottom() + padding / 2) - padding * 1.5f
        );

        //Shadow
        cb.saveState();

        final float alphaInPdf = 0.2f;
        painter.setAlpha(cb, alphaInPdf);

        Path p = new Path();

        RectF xform = new RectF(
                newPadding.getLeft(),
                newPadding.getTop(),
                newPadding.getRight(),
                newPadding.getBottom()
        );

        RectF xformTarget = new RectF(
                crop.getLeft(),
                crop.getBottom(),
                crop.getRight(),
                crop.getTop()
        );

        p.addRoundRect(xform, 5, 5, Path.Direction.CW);
        p.addRect(xformTarget, Path.Direction.CW);

        //generate bitmap shadow and use it to draw a rect

        BlurShadowMaker sm = new BlurShadowMaker();
        Paint shadowPaint = sm.getPaint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(shadowColor);
        sm.setPaint(shadowPaint);

        Matrix xfrm = new Matrix();
        xfrm.preRotate(180);
        // Turning the path 180 degrees about the origin negates every coordinate before the bitmap
        // is made.
        p.transform(xfrm);

        ShadowBitmap gen = sm.makeBitmap(p, 1f, 0, 0);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        Bitmap compressed = gen.getBitmap();
        compressed.compress(Bitmap.CompressFormat.PNG, 100, bao);

        try {
            final Image shadowObject = Image.getInstance(bao.toByteArray());

            // The image is placed at the outer box's left and top, minus the offsets reported by
            // the generator, one unit higher. If the image can't be built, the error is printed
            // and only the border is drawn.
            shadowObject.setAbsolutePosition(
                    newPadding.getLeft() - gen.getOffsetX(),
                    newPadding.getTop() - gen.getOffsetY() + 1
            );

            cb.addImage(shadowObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the PNG bytes are needed once the image is built, so the bitmap is recycled here.
        compressed.recycle();
        cb.restoreState();

        //Border
        final float borderWidth = 3;

        cb.saveState();
        painter.setLineStyle(cb, borderWidth);

        painter.setColors(cb, borderColor);

        cb.rectangle(crop.getLeft(), crop.getBottom(), crop.getWidth(), crop.getHeight());

        cb.roundRectangle(newPadding.getLeft(), newPadding.getBottom(), newPadding.getWidth(), newPadding.getHeight(), 5);
        cb.stroke();
        cb.restoreState();
    }

}
