// Stand-in for the material-menu library (not served): a toolbar icon drawn as lines, a burger,
// an arrow, a cross or a check, in one colour.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/** The navigation icon; setIconState switches the drawing at once. */
public class MaterialMenuDrawable extends Drawable {
    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE_DP = 40;
    private static final int ICON_DP = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    private IconState iconState = IconState.BURGER;

    /** The width of the strokes is the stroke's dp times scale. */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int scale, int transformDuration) {
        // This stub ignores transformDuration, unlike the material-menu library, which uses it as
        // the length of its animated change between icon states.
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(SIZE_DP * density * scale);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidth * density * scale);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = ICON_DP * density / 2f;
        float cx = getBounds().exactCenterX();
        float cy = getBounds().exactCenterY();
        float third = half * 2f / 3f;
        switch (iconState) {
            case BURGER:
                for (int i = -1; i <= 1; i++) {
                    canvas.drawLine(cx - half, cy + i * third, cx + half, cy + i * third, paint);
                }
                break;
            case ARROW:
                canvas.drawLine(cx - half, cy, cx + half, cy, paint);
                canvas.drawLine(cx - half, cy, cx, cy - half, paint);
                canvas.drawLine(cx - half, cy, cx, cy + half, paint);
                break;
            case X:
                canvas.drawLine(cx - third, cy - third, cx + third, cy + third, paint);
                canvas.drawLine(cx - third, cy + third, cx + third, cy - third, paint);
                break;
            case CHECK:
                canvas.drawLine(cx - half, cy, cx - third / 2f, cy + third, paint);
                canvas.drawLine(cx - third / 2f, cy + third, cx + half, cy - third, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
