package com.evernote.skitchkit.views.render.shadow;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the path with its paint through a blur of the given radius, shifted by the offset, into a
 * bitmap sized to the path's bounds plus the blur margin on every side.
 */
public class BlurShadowMaker implements ShadowMaker {
    private Paint paint;

    public BlurShadowMaker() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public ShadowBitmap createShadow(Path path, float radius, float offsetX, float offsetY) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        float margin = 2 * radius + paint.getStrokeWidth() + Math.max(Math.abs(offsetX), Math.abs(offsetY));
        int width = (int) Math.ceil(bounds.width() + 2 * margin);
        int height = (int) Math.ceil(bounds.height() + 2 * margin);
        if (path.isEmpty()) {
            return new ShadowBitmap(null, margin, margin);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(margin - bounds.left + offsetX, margin - bounds.top + offsetY);
        Paint blurred = new Paint(paint);
        if (radius > 0) {
            blurred.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(path, blurred);
        return new ShadowBitmap(bitmap, margin, margin);
    }

    /** The shadow of the path with no colour change of the paint; same as {@link #createShadow}. */
    public ShadowBitmap makeBitmap(Path path, float radius, float offsetX, float offsetY) {
        return createShadow(path, radius, offsetX, offsetY);
    }
}
