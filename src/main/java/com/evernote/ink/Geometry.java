package com.evernote.ink;

import com.evernote.ink.graphics.Bounds;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of an ink document, in pixels: each one's packed points ((y << 16) | x), tool
 * (1 Pencil, 2 Pen, 3 Whiter, 4 Eraser), width, colour, alpha and smoothing mode.
 */
class Geometry {
    private static final int ERASER = 4;

    private static class Stroke {
        int[] points;
        int tool;
        int width;
        int color;
        int alpha;
        int smoothing;
        Bounds bounds;
    }

    private final List<Stroke> strokes = new ArrayList<>();

    void addStroke(int[] points, int tool, int width, int color, int alpha, int smoothing) {
        Stroke stroke = new Stroke();
        stroke.points = points;
        stroke.tool = tool;
        stroke.width = width;
        stroke.color = color;
        stroke.alpha = alpha;
        stroke.smoothing = smoothing;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int p : points) {
            int x = (short) (p & 0xFFFF);
            int y = (short) (p >> 16);
            minX = Math.min(minX, x);
            minY = Math.min(minY, y);
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
        }
        // The line is drawn centred on the points, so half its width lies outside them.
        int half = (width + 1) / 2;
        stroke.bounds = new Bounds(minX - half, minY - half, maxX - minX + 2 * half + 1, maxY - minY + 2 * half + 1);
        strokes.add(stroke);
    }

    /** The union of the visible strokes' bounds, or null when no stroke shows. */
    Bounds getBounds() {
        Bounds result = null;
        for (int i = 0; i < strokes.size(); i++) {
            if (isHidden(i)) {
                continue;
            }
            Bounds b = strokes.get(i).bounds;
            if (result == null) {
                result = new Bounds(b.x, b.y, b.width, b.height);
            } else {
                int right = Math.max(result.x + result.width, b.x + b.width);
                int bottom = Math.max(result.y + result.height, b.y + b.height);
                result.x = Math.min(result.x, b.x);
                result.y = Math.min(result.y, b.y);
                result.width = right - result.x;
                result.height = bottom - result.y;
            }
        }
        return result;
    }

    int getStrokeCount() {
        return strokes.size();
    }

    /** Eraser strokes and fully transparent ones are not drawn. */
    boolean isHidden(int index) {
        Stroke stroke = strokes.get(index);
        return stroke.tool == ERASER || stroke.alpha == 0;
    }

    Bounds getStrokeBounds(int index) {
        return strokes.get(index).bounds;
    }

    int[] getPackedPoints(int index) {
        return strokes.get(index).points;
    }

    int getPenType(int index) {
        return strokes.get(index).tool;
    }

    /** The nib size that the pen nibs turn into a pen. */
    int getStrokeWidth(int index) {
        return strokes.get(index).width;
    }

    int getStrokeColor(int index) {
        return strokes.get(index).color;
    }

    int getSmoothingMode(int index) {
        return strokes.get(index).smoothing;
    }
}
