package com.evernote.ink.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Paints into an image whose top left sits at an origin. Rectangles are filled in pixels with the
 * current colour; lines are drawn in eighths of a pixel with the stroke pen, in the fill colour.
 */
public class BitmapPainter {
    private final Bitmap bitmap;
    private final Canvas canvas;
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Point lastPoint = new Point();
    private int color = 0xFF000000;
    private Pen pen = new Pen(1, 8);

    BitmapPainter(Bitmap bitmap, int originX, int originY) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
        canvas.translate(-originX, -originY);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        setFillColor(0xFF000000);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int color) {
        linePaint.setColor(color);
    }

    public void setPen(Pen pen) {
        this.pen = pen;
        linePaint.setStrokeWidth(pen.getWidth());
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void fillRect(int x, int y, int width, int height) {
        fillPaint.setColor(color);
        canvas.drawRect(x, y, x + width, y + height, fillPaint);
    }

    public void moveTo(int x, int y) {
        lastPoint.set(x, y);
    }

    public void lineTo(int x, int y) {
        canvas.drawLine(lastPoint.x / 8f, lastPoint.y / 8f, x / 8f, y / 8f, linePaint);
        lastPoint.set(x, y);
    }

    /** The pen's position, in eighths of a pixel. */
    public Point getLastPoint() {
        return new Point(lastPoint);
    }
}
