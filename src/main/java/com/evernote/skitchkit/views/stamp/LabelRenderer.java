/*
 * Writes two 18 pt grey labels above a stamp's crop. The running stamp number goes at the left
 * edge as "#n", and the one-based source page goes at the right edge as "p.n".
 */
package com.evernote.skitchkit.views.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;

public class LabelRenderer {

    private TextRenderer textRenderer;

    public LabelRenderer(TextRenderer renderer) {
        this.textRenderer = renderer;
    }

    public void drawLabels(PdfContentByte cb,
                           Rectangle cropInPostbox,
                           float padding,
                           ExportPage exportPage,
                           int index,
                           Resources resources) {

        // Both labels sit padding * 1.33 below the crop's top edge, about 29.9 for the 22.5
        // padding addPage uses. Align 0 and 2 mean left and right, and true selects the italic
        // font.
        final float paddingPush = padding * 1.33f;

        final float textSize = 18f;
        final int textColor = 0x797979;

        textRenderer.drawText(cb,
                new PointF(cropInPostbox.getLeft(), cropInPostbox.getTop() - paddingPush),
                textSize,
                textColor,
                "#" + String.valueOf(index),
                0,
                true,
                resources
        );

        textRenderer.drawText(cb,
                new PointF(cropInPostbox.getRight(), cropInPostbox.getTop() - paddingPush),
                textSize,
                textColor,
                "p." + String.valueOf(exportPage.getPageIndex() + 1),
                2,
                true,
                resources
        );

    }


}
