package com.evernote.ui.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a picture (an image, or a page of a PDF) and lets the finger draw red strokes on it. The
 * strokes are kept in the picture's own coordinates, so that they can be drawn onto the full-size
 * picture when it is saved.
 */
class MarkupCanvasView extends ImageView {

    private final List<Path> strokes = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Matrix toPicture = new Matrix();

    private Path current;

    private boolean editable = true;

    MarkupCanvasView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    void setEditable(boolean editable) {
        this.editable = editable;
    }

    boolean hasStrokes() {
        return !strokes.isEmpty();
    }

    /** Takes back the last stroke. */
    void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /** Draws the strokes onto a canvas the size of the picture (width px wide). */
    void drawStrokes(Canvas canvas, int width) {
        paint.setStrokeWidth(Math.max(2f, width / 150f));
        for (Path stroke : strokes) {
            canvas.drawPath(stroke, paint);
        }
    }

    /** The picture with the strokes on it, as a new bitmap. */
    Bitmap render(Bitmap picture) {
        Bitmap out = picture.copy(Bitmap.Config.ARGB_8888, true);
        drawStrokes(new Canvas(out), out.getWidth());
        return out;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        getImageMatrix().invert(toPicture);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        toPicture.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                current = new Path();
                current.moveTo(point[0], point[1]);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.lineTo(point[0], point[1]);
                }
                break;
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null || strokes.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        RectF bounds = new RectF(getDrawable().getBounds());
        canvas.clipRect(bounds);
        drawStrokes(canvas, (int) bounds.width());
        canvas.restoreToCount(save);
    }
}
