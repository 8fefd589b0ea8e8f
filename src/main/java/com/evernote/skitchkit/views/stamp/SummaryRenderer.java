/*
 * Draws the header above the first stamp. It shows a title and a sentence giving the annotation
 * and page counts, plus the username when one is given. When there is at least one annotation, it
 * also draws a row of icon counts at the right edge inside a grey rounded box. Counts come from an
 * AnnotationsCount map keyed by class. The document class gives the page count and is left out of
 * the row. Icons are page 1 of small PDF assets, opened for this call and released after drawing.
 */
package com.evernote.skitchkit.views.stamp;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.p0.k.stamps.ApprovedStamp;
import com.evernote.p0.k.stamps.ExclaimStamp;
import com.evernote.p0.k.stamps.PerfectStamp;
import com.evernote.p0.k.stamps.QuestionStamp;
import com.evernote.p0.k.stamps.RejectedStamp;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.views.render.pdf.PdfStyleWriter;
import com.obnevio.voicenote.R;

import com.itextpdf.awt.geom.AffineTransform;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;

import java.io.IOException;
import java.util.Map;

public class SummaryRenderer {
    private static final int lineColor = BaseColor.GRAY.getRGB();
    private TextRenderer textRenderer;
    private PdfStyleWriter painter;

    public SummaryRenderer(TextRenderer renderer) {
        this.textRenderer = renderer;
        this.painter = new PdfStyleWriter();
    }

    /**
     * Logs and returns null if the asset can't be opened or parsed.
     */
    @SuppressLint("LongLogTag")
    private PdfReader openPdfAsset(String path, Resources resources) {
        PdfReader reader = null;

        try {
            reader = new PdfReader(resources.getAssets().open(path), new String("").getBytes());
        } catch (Exception e) {
            TaggedLogger.verbose(e.toString(), e);
        }

        return reader;
    }

    @SuppressLint("LongLogTag")
    private void releaseReader(PdfContentByte cb, PdfReader reader) {
        if (reader == null) {
            return;
        }
        try {
            cb.getPdfWriter().freeReader(reader);
        } catch (IOException e) {
            TaggedLogger.verbose(e.toString(), e);
        }
        reader.close();
    }

    public void drawSummary(PdfContentByte cb,
                            PointF frameTopLeft,
                            PointF frameTopRight,
                            Resources resources,
                            AnnotationsCount annotationsCount,
                            String username) {

        int pageCount = annotationsCount.get(SkitchDomDocument.class);
        // A count of 0 documents shows as 1 page, so the blurb never reports zero pages.
        pageCount = pageCount == 0 ? pageCount + 1 : pageCount;

        int annotationsNumber = annotationsCount.getAnnotationsCount();

        final int textColor = 0x797979;

        // The title is 24 pt in the bold font (false) and sits 38 above the frame's top-left
        // point. The blurb is 13 pt italic, 16.25 above that point.
        textRenderer.drawText(cb,
                new PointF(frameTopLeft.x, frameTopLeft.y + 14f + 24f),
                24f, textColor,
                resources.getString(R.string.header_title),
                0,
                false,
                resources
        );


        String text;

        // A null or empty username picks the format without a name. Both formats get the
        // annotation count first, then the page count.
        if (username != null && !username.equalsIgnoreCase("")) {
            text = String.format(resources.getString(R.string.header_blurb_username), annotationsNumber, pageCount, username);
        } else {
            text = String.format(resources.getString(R.string.header_blurb), annotationsNumber, pageCount);
        }

        textRenderer.drawText(cb,
                new PointF(frameTopLeft.x, frameTopLeft.y + 14f + 2.25f),
                13f,
                textColor,
                text,
                0,
                true,
                resources
        );

        // Without annotations only the title and blurb are drawn, with no counts, icons or box.
        if (annotationsCount.getAnnotationsCount() < 1) {
            return;
        }


        float i = 18;
        final float baseLine = frameTopRight.y + 14f + 5f;

        // Counts are centred (align 1) at x = frameTopRight.x - 18 - 32k for the k-th entry shown,
        // so the third sits 82 left of the corner.
        for (Map.Entry entry : annotationsCount.entrySet()) {
            if (((Integer) entry.getValue()) == 0 || ((Class) entry.getKey()).equals(SkitchDomDocument.class)) {
                continue;
            }
            final String formatted = "x" + String.valueOf(entry.getValue());
            final float adjustedPosition = frameTopRight.x - (i);

            textRenderer.drawText(cb, new PointF(adjustedPosition, baseLine), 9f, textColor,
                    formatted,
                    1,
                    true,
                    resources
            );

            i += 32;
        }

        cb.saveState();

        PdfReader arrowPdf = openPdfAsset("arrow.pdf", resources);
        PdfReader bluePdf = openPdfAsset("blue.pdf", resources);
        PdfReader greenPdf = openPdfAsset("green.pdf", resources);
        PdfReader pinkPdf = openPdfAsset("pink.pdf", resources);
        PdfReader redPdf = openPdfAsset("red.pdf", resources);
        PdfReader textPdf = openPdfAsset("text.pdf", resources);
        PdfReader yellowPdf = openPdfAsset("yellow.pdf", resources);

        // The first icon goes at (frameTopRight.x - 28, frameTopRight.y + 31). Each later icon
        // steps 32 to the left, like the counts.
        AffineTransform offset = AffineTransform.getTranslateInstance(
                frameTopRight.x - 8f - 20f,
                frameTopRight.y + 14f + 5f + 9f + 3f);
        cb.transform(offset);
        // This loop skips the same entries as the count loop and walks the same unchanged map, so
        // the k-th icon lines up with the k-th count.
        for (Map.Entry entry : annotationsCount.entrySet()) {
            if (((Integer) entry.getValue()) == 0 || ((Class) entry.getKey()).equals(SkitchDomDocument.class)) {
                continue;
            }

            if (entry.getKey() == SkitchDomVector.class) {
                // Each icon draws page 1 of its asset. A missing asset gives a null reader, and
                // getImportedPage is then called with it.
                cb.addTemplate(cb.getPdfWriter().getImportedPage(arrowPdf, 1), new AffineTransform());
            } else
                if (entry.getKey() == SkitchDomText.class) {
                    cb.addTemplate(cb.getPdfWriter().getImportedPage(textPdf, 1), new AffineTransform());
                } else
                    if (entry.getKey() == RejectedStamp.class) {
                        cb.addTemplate(cb.getPdfWriter().getImportedPage(redPdf, 1), new AffineTransform());
                    } else
                        if (entry.getKey() == ApprovedStamp.class) {
                            cb.addTemplate(cb.getPdfWriter().getImportedPage(greenPdf, 1), new AffineTransform());
                        } else
                            if (entry.getKey() == QuestionStamp.class) {
                                cb.addTemplate(cb.getPdfWriter().getImportedPage(bluePdf, 1), new AffineTransform());
                            } else
                                if (entry.getKey() == ExclaimStamp.class) {
                                    cb.addTemplate(cb.getPdfWriter().getImportedPage(yellowPdf, 1), new AffineTransform());
                                } else
                                    if (entry.getKey() == PerfectStamp.class) {
                                        cb.addTemplate(cb.getPdfWriter().getImportedPage(pinkPdf, 1), new AffineTransform());
                                    }

            // The shift happens for every entry shown, even a class with no matching icon, so a
            // missing icon leaves a gap instead of moving later icons.
            final float offsetStep = -32;
            offset = AffineTransform.getTranslateInstance(offsetStep, 0);
            cb.transform(offset);
        }
        // Undoes the start offset and all the 32-unit shifts, so the box below is drawn in the
        // frame's coordinates.
        cb.restoreState();

        // The readers are released only after all icons are drawn, since each was used through
        // getImportedPage above.
        releaseReader(cb, arrowPdf);
        releaseReader(cb, bluePdf);
        releaseReader(cb, greenPdf);
        releaseReader(cb, pinkPdf);
        releaseReader(cb, redPdf);
        releaseReader(cb, textPdf);
        releaseReader(cb, yellowPdf);

        cb.saveState();

        painter.setLineStyle(cb, 1.0f / 2f);
        painter.setColors(cb, lineColor);

        float entriesNumber = 0;
        // Counts every non-zero entry, and the document entry even when it is zero. With 3 entries, the box width is 2
        // * 32 - 4 + 8 = 68.
        for (Map.Entry entry : annotationsCount.entrySet()) {
            if (((Integer) entry.getValue()) == 0 && !((Class) entry.getKey()).equals(SkitchDomDocument.class)) continue;
            entriesNumber += 1;
        }

        final float rectExtented = -4;
        final float rectPadding = 8;
        final float baseOffset = (entriesNumber - 1) * 32;
        final float shadowWidth = baseOffset + rectExtented + rectPadding;
        final float rectHeight = 42;

        // The box's right edge is at frameTopRight.x, and it rises 42 from 14 above the corner,
        // stroked with a 0.5 grey line.
        cb.roundRectangle(frameTopRight.x - shadowWidth,
                frameTopRight.y + 14f,
                shadowWidth,
                rectHeight,
                1);

        cb.stroke();
        cb.restoreState();
    }


}
