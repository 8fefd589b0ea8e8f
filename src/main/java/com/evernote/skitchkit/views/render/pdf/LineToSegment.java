package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;

import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Represents a path line to command.
 */
public class LineToSegment extends PathSegment{

    public LineToSegment(List<SkitchDomPoint> pt) {
        setPoints(pt);
    }


    /**
     * Apply the line to path segment to the given canvas.
     * @param cr
     */
    @Override
    public void apply(PdfContentByte cr) {
        List<SkitchDomPoint> ptList = getPoints();
        // Does nothing without a canvas or at least one point; only the first point is used and
        // the rest are ignored.
        if(cr == null || ptList == null || ptList.size() < 1){
            return;
        }
        cr.lineTo(ptList.get(0).getX(), ptList.get(0).getY());
    }

}
