package com.evernote.ink.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of an ink document as read: each one's points, packed as (y << 16) | (x & 0xFFFF),
 * and its attributes as written (null where absent).
 */
public class StrokeSet {
    private final List<int[]> points = new ArrayList<>();
    private final List<String[]> attributes = new ArrayList<>();

    private static final int TOOL = 0, WIDTH = 1, COLOR = 2, ALPHA = 3, SHAPE = 4;

    void add(int[] packedPoints, String tool, String width, String color, String alpha, String shape) {
        points.add(packedPoints);
        attributes.add(new String[] {tool, width, color, alpha, shape});
    }

    public int size() {
        return points.size();
    }

    public int[] getPoints(int index) {
        return points.get(index);
    }

    public String getTool(int index) {
        return attributes.get(index)[TOOL];
    }

    public String getWidth(int index) {
        return attributes.get(index)[WIDTH];
    }

    public String getColor(int index) {
        return attributes.get(index)[COLOR];
    }

    public String getAlpha(int index) {
        return attributes.get(index)[ALPHA];
    }

    public String getShape(int index) {
        return attributes.get(index)[SHAPE];
    }
}
