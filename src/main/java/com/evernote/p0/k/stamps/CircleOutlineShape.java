/*
 * Ring shape that keeps one translated path and paints it into a PDF at a given scale, either as a
 * solid fill in the caller's color or as a semi-transparent white outline.
 */
package com.evernote.p0.k.stamps;

import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.pdf.PathSegments;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class CircleOutlineShape extends StampShape {
    private EnumerablePath shape = new EnumerablePath();

    public CircleOutlineShape(){
        // Two closed circles centred on 39.171, 50, with radius 19 inside and 26 outside. They
        // wind in opposite directions, so a nonzero fill covers only the 7-unit band between them.
        shape.parsePathString("M 39.171 31 C 49.649 31 58.171 39.523 58.171 50 C 58.171 60.477 49.649 69 39.171 69 C 28.694 69 20.171 60.477 20.171 50 C 20.171 39.523 28.694 31 39.171 31 M 39.171 24 C 24.813 24 13.171 35.641 13.171 50 C 13.171 64.359 24.813 76 39.171 76 C 53.529 76 65.171 64.359 65.171 50 C 65.171 35.64 53.53 24 39.171 24 L 39.171 24 Z");
        shape.applyTransform(matrixTranslate);
    }

    @Override
    public Path getPath() {
        return shape.getPath();
    }

    @Override
    public EnumerablePath getShape() {
        return shape;
    }

    public void drawWithPaint(PdfContentByte renderer, BaseColor color, float scale){
        renderer.saveState();
        PathSegments segments = new PathSegments();
        // A new PathSegments is parsed on each call because drawSegments scales it in place, and
        // this keeps the stored shape at its own size.
        segments.parsePathString(shape.toString());
        drawSegments(renderer,segments,scale);
        renderer.setColorFill(color);
        renderer.setColorStroke(color);
        renderer.fill();
        renderer.restoreState();
    }

    /**
     * The line width follows the scale, so at scale 2 the stroke is 8 units wide.
     */
    public void drawHighlight(PdfContentByte renderer, float scale){
        renderer.saveState();
        PathSegments segments = new PathSegments();
        segments.parsePathString(shape.toString());
        drawSegments(renderer,segments,scale);
        renderer.setLineWidth(4f*scale);
        renderer.setColorFill(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        renderer.setColorStroke(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        renderer.stroke();
        renderer.restoreState();
    }
}
