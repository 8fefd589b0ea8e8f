/*
 * Replays one cubic Bezier piece into a PDF content stream as a curveTo from the stream's current
 * point, using the segment's three points in order.
 */
package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/** A cubic Bezier piece: two control points, then the end point. */
public class CurveToSegment extends PathSegment {

    public CurveToSegment(List<SkitchDomPoint> pt) {
        setPoints(pt);
    }

    @Override
    public void apply(PdfContentByte cr) {
        List<SkitchDomPoint> p = getPoints();
        // With no stream or fewer than three points, nothing is drawn.
        if (cr == null || p == null || p.size() < 3) {
            return;
        }
        cr.curveTo(p.get(0).getX(), p.get(0).getY(), p.get(1).getX(), p.get(1).getY(), p.get(2).getX(), p.get(2).getY());
    }
}
