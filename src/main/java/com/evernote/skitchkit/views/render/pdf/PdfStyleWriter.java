/*
 * Sets drawing state on a PDF content stream: one ARGB int for both fill and stroke colour, round
 * joins and caps with a given line width, and a single opacity for stroke and fill through a
 * graphics state.
 */
package com.evernote.skitchkit.views.render.pdf;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;

/**
 * 设置pdf的样式：颜色、线条样式和透明度
 */
public class PdfStyleWriter {

    public void setColors(PdfContentByte cb, int color) {
        // BaseColor unpacks the int as ARGB, so one value sets fill and stroke alike.
        cb.setColorFill(new BaseColor(color));
        cb.setColorStroke(new BaseColor(color));
    }

    public void setLineStyle(PdfContentByte cb, float lineWidth) {
        cb.setLineWidth(lineWidth);
        // In PDF, join style 1 and cap style 1 are both round.
        cb.setLineJoin(1);
        cb.setLineCap(1);
    }

    // 设置透明度
    public void setAlpha(PdfContentByte cb, float alpha) {

        PdfGState fillDict = new PdfGState();
        // CA sets stroke opacity and ca fill opacity; alpha is expected in the range 0 to 1.
        fillDict.put(PdfName.CA, new PdfNumber((double) alpha));
        fillDict.put(PdfName.ca, new PdfNumber((double) alpha));
        cb.setGState(fillDict);
    }
}
