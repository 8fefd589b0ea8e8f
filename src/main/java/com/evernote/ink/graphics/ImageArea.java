/*
 * Creates an ARGB bitmap of the given size and a painter whose canvas is shifted by the origin.
 * Callers then draw in the surrounding coordinate space, and the point (x, y) lands at the
 * bitmap's top left.
 */
package com.evernote.ink.graphics;

import android.graphics.Bitmap;
import android.graphics.Point;

/** An image area at an origin, with the painter that draws into it. */
public class ImageArea {
    private final Point origin;
    private final Bitmap bitmap;
    private final BitmapPainter painter;

    public ImageArea(int x, int y, int width, int height) {
        origin = new Point(x, y);
        // Bitmap.createBitmap rejects a width or height below 1, so a 0 by 0 area yields a 1 by 1
        // bitmap instead.
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        painter = new BitmapPainter(bitmap, x, y);
    }

    public BitmapPainter getPainter() {
        return painter;
    }

    public Point getOrigin() {
        // A copy is returned, so callers cannot move the stored origin.
        return new Point(origin);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public Bitmap toBitmap() {
        return bitmap;
    }
}
