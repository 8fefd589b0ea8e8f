package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;

import com.itextpdf.text.pdf.PdfContentByte;

import java.util.List;

/**
 * Abstract class representing a part of a PDF path.
 */
public abstract class PathSegment {

    private List<SkitchDomPoint> pointList;

    /**
     * @return The points associated with this path segment.
     */
    public List<SkitchDomPoint> getPoints() {
        // May return null when no points were set; subclasses check for that.
        return pointList;
    }

    /**
     * @param pt The points to be associated with this path segment.
     */
    public void setPoints(List<SkitchDomPoint> pt) {
        pointList = pt;
    }

    /**
     * Apply the path segment to the given canvas.
     * @param cr
     */
    public abstract void apply(PdfContentByte cr);

}
