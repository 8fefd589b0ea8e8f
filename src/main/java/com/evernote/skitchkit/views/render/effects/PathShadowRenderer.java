package com.evernote.skitchkit.views.render.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.evernote.skitchkit.views.render.shadow.BlurShadowMaker;
import com.evernote.skitchkit.views.render.shadow.ShadowBitmap;

/**
 * Draws the drop shadow of a path in a given style: with the paint's shadow layer, or, where the
 * canvas cannot draw shadow layers on paths (hardware canvases), as a pre-blurred bitmap.
 */
public class PathShadowRenderer implements OutlineRenderer {
    private final boolean blurToBitmap;

    PathShadowRenderer(boolean blurToBitmap) {
        this.blurToBitmap = blurToBitmap;
    }

    /**
     * Draws the shadow of path; a strokeWidth above 0 shadows the outline drawn that wide, 0 the
     * filled shape. Nothing is drawn without a style.
     */
    public void apply(ShadowStyle style, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        if (style == null || path == null) {
            return;
        }
        Paint shadowPaint = new Paint(paint);
        shadowPaint.setColor(style.getColor());
        shadowPaint.setPathEffect(null);
        if (strokeWidth > 0) {
            shadowPaint.setStyle(Paint.Style.STROKE);
            shadowPaint.setStrokeWidth(strokeWidth);
        } else {
            shadowPaint.setStyle(Paint.Style.FILL);
        }
        if (blurToBitmap) {
            BlurShadowMaker maker = new BlurShadowMaker();
            maker.setPaint(shadowPaint);
            ShadowBitmap shadow = maker.createShadow(path, style.getBlurRadius(), 0, style.getOffsetY());
            Bitmap bitmap = shadow.getBitmap();
            if (bitmap != null) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                canvas.drawBitmap(bitmap, bounds.left - shadow.getOffsetX(), bounds.top - shadow.getOffsetY(), null);
            }
        } else {
            shadowPaint.setShadowLayer(Math.max(style.getBlurRadius(), 0.01f), 0, style.getOffsetY(), style.getColor());
            canvas.drawPath(path, shadowPaint);
        }
    }

    @Override
    public void renderOutline(ShadowStyle style, Canvas canvas, Paint paint, float strokeWidth, Path path) {
        apply(style, canvas, paint, strokeWidth, path);
    }
}
