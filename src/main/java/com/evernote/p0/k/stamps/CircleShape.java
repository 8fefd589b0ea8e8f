/*
 * Filled disc built from four cubic arcs and translated like the other shapes. drawLayered paints
 * it into a PDF twice at the same scale, first semi-transparent white and then the caller's color.
 */
package com.evernote.p0.k.stamps;

import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.pdf.PathSegments;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.pdf.PdfContentByte;

public class CircleShape extends StampShape {
    private EnumerablePath shape = new EnumerablePath();

    public CircleShape(){
        // Circle of radius 19 centred on 39.171, 50. Each control point sits 10.478 from its
        // endpoint, about 0.55 of the radius, the usual cubic approximation of a quarter circle.
        shape.addMoveTo(39.171f, 69.000f);
        shape.addCubicTo(49.649f, 69.000f, 58.171f, 60.477f, 58.171f, 50.000f);
        shape.addCubicTo(58.171f, 39.523f, 49.649f, 31.000f, 39.171f, 31.000f);
        shape.addCubicTo(28.694f, 31.000f, 20.171f, 39.523f, 20.171f, 50.000f);
        shape.addCubicTo(20.171f, 60.477f, 28.694f, 69.000f, 39.171f, 69.000f);
        shape.addClose();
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

    public void drawLayered(PdfContentByte renderer, BaseColor color, float scale){
        renderer.saveState();
        PathSegments segments = new PathSegments();
        segments.parsePathString(shape.toString());
        drawSegments(renderer,segments,scale);
        renderer.setColorFill(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        renderer.setColorStroke(new BaseColor(BaseStamp.SEMI_TRANSPARENT_WHITE));
        renderer.fill();
        renderer.restoreState();

        // Reusing the first pass's segments would scale them twice, since drawSegments scales in
        // place. Each pass has its own save/restore so its fill color does not leak.
        renderer.saveState();
        segments = new PathSegments();
        segments.parsePathString(shape.toString());
        drawSegments(renderer,segments,scale);
        renderer.setColorFill(color);
        renderer.setColorStroke(color);
        renderer.fill();
        renderer.restoreState();
    }

}
