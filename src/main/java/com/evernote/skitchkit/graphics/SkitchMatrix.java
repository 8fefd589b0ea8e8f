package com.evernote.skitchkit.graphics;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;

/**
 * A matrix between model (document) and view coordinates, with helpers that map DOM points and
 * frames in place.
 */
public class SkitchMatrix extends Matrix {
    private float fontScaleMultiplier = 1f;

    public SkitchMatrix() {
    }

    public SkitchMatrix(Matrix src) {
        super(src);
    }

    /**
     * Fits the document's frame into a view of the given size, keeping its aspect ratio and
     * centring it. Without upscaleAllowed a document smaller than the view keeps its size.
     */
    public SkitchMatrix(int viewHeight, int viewWidth, SkitchDomDocument document, boolean upscaleAllowed) {
        SkitchDomRect frame = document.getFrame();
        if (frame == null || frame.getWidth() <= 0 || frame.getHeight() <= 0) {
            return;
        }
        float scale = Math.min(viewWidth / frame.getWidth(), viewHeight / frame.getHeight());
        if (!upscaleAllowed) {
            scale = Math.min(scale, 1f);
        }
        postTranslate(-frame.getX(), -frame.getY());
        postScale(scale, scale);
        postTranslate((viewWidth - frame.getWidth() * scale) / 2f, (viewHeight - frame.getHeight() * scale) / 2f);
        // Text and line sizes of a document without a content scale are kept at their screen size.
        fontScaleMultiplier = scale > 0 ? 1f / scale : 1f;
    }

    /** The length a unit of model space has in view space. */
    public float getScale() {
        return mapRadius(1f);
    }

    /** The factor sizes are multiplied by when drawn through this matrix; same as {@link #getScale()}. */
    public float getFactor() {
        return getScale();
    }

    public float getFontScaleMultiplier() {
        return fontScaleMultiplier;
    }

    public void mapPoint(SkitchDomPoint point) {
        float[] p = {point.getX(), point.getY()};
        mapPoints(p);
        point.setX(p[0]);
        point.setY(p[1]);
    }

    public void mapDomPoint(SkitchDomPoint point) {
        mapPoint(point);
    }

    /** Maps the frame in place to the bounds of its mapped corners. */
    public void mapDomRect(SkitchDomRect rect) {
        RectF r = rect.getRectF();
        mapRect(r);
        rect.setX(r.left);
        rect.setY(r.top);
        rect.setWidth(r.width());
        rect.setHeight(r.height());
    }

    /** The frame's mapped bounds as a new frame; the given one is left as it is. */
    public SkitchDomRect transformRect(SkitchDomRect rect) {
        SkitchDomRect r = new SkitchDomRect(rect);
        mapDomRect(r);
        return r;
    }
}
