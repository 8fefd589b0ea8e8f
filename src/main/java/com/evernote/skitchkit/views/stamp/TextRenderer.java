/*
 * Draws one line of text into a PDF content stream using Roboto fonts from the device's system
 * font folder. drawText lays the label out into chunks with a PdfFontLoader. It then writes each
 * chunk in its own font at the given size and colour, moving along the line by each chunk's width.
 * Right-to-left chunks go through ArabicLigaturizer first.
 */
package com.evernote.skitchkit.views.stamp;

import android.content.res.Resources;
import android.graphics.PointF;

import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.render.pdf.FontLookupException;
import com.evernote.skitchkit.views.render.pdf.PdfFontLoader;
import com.evernote.skitchkit.views.render.pdf.SystemFontList;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

public class TextRenderer {

    private PdfFontLoader loaderForRoboto;
    private PdfFontLoader loaderForRobotoBold;

    private ArabicLigaturizer rtlTextHelper;

    public TextRenderer(Resources resources) throws Exception {
        // Italic labels use Roboto-Italic and the others Roboto-Bold. The Resources argument isn't
        // used here.
        this.loaderForRoboto = new PdfFontLoader(new SystemFontList("/system/fonts/Roboto-Italic.ttf"));
        this.loaderForRobotoBold = new PdfFontLoader(new SystemFontList("/system/fonts/Roboto-Bold.ttf"));
        this.rtlTextHelper = new ArabicLigaturizer();
    }

    public void drawText(PdfContentByte cb, PointF pos, float textSize, int textColor, String label, int align, boolean isItalic, Resources resources) {
        cb.saveState();
        cb.beginText();

        Phrase data;
        // If resources is null or the font layout fails, the method returns before any drawing,
        // after the save and m() calls. Those calls are closed before it returns.
        try {
            if (resources == null) {
                throw new FontLookupException();
            }

            data = isItalic ? loaderForRoboto.layoutText(label, false) : loaderForRobotoBold.layoutText(label, false);
        } catch (Exception e) {
            e.printStackTrace();
            cb.endText();
            cb.restoreState();
            return;
        }
        cb.setLineWidth(0);

        int startX = 0;
        BaseColor color = new BaseColor(textColor);
        cb.setColorFill(color);
        cb.setTextRenderingMode(0);
        for (Chunk ck : data.getChunks()) {
            String text = ck.getContent();
            SkitchDomText.TextDirection direction = SkitchDomText.TextDirection.getDirectionFromText(text);
            if (direction == SkitchDomText.TextDirection.RIGHT_TO_LEFT) {
                text = rtlTextHelper.process(text);
            }

            cb.setFontAndSize(ck.getFont().getBaseFont(), textSize);
            // align is passed to showTextAligned, where 0 is left, 1 is centre and 2 is right.
            cb.showTextAligned(align, text, pos.x + startX, pos.y, 0);


            // With left alignment, chunks advance to the right. Any other value moves them left by
            // each width. The offset is cut to an int after each chunk, so widths 10.6 and 5.4
            // give offsets of 10 and then 15.
            if (align == 0) {
                startX = (int) (startX + ck.getFont().getBaseFont().getWidthPoint(text, textSize));
            } else {
                startX = (int) (startX - ck.getFont().getBaseFont().getWidthPoint(text, textSize));
            }
        }
        cb.endText();
        cb.restoreState();
    }
}
