package com.evernote.skitchkit.views;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.Locale;

/**
 * A path kept as its points and, for each point, the command that reached it: 'M' a move, 'L' a
 * line, 'Q' the two points of a quadratic curve, 'C' the three points of a cubic curve, 'Z' the
 * point that a close returns to. It can be walked, transformed, measured and written as an SVG
 * path string ("M x y L x y Q x1 y1 x y C x1 y1 x2 y2 x y Z") and read back.
 */
public class EnumerablePath {
    public static final char MOVE = 'M';
    public static final char LINE = 'L';
    public static final char QUAD = 'Q';
    public static final char CUBIC = 'C';
    public static final char CLOSE = 'Z';

    /** One command a point. */
    private char[] commands;
    /** x, y pairs; pointCount counts the values in use. */
    private float[] points;
    private int pointCount;
    private int subpathStart;

    public EnumerablePath() {
        this(2, 32);
    }

    /** An empty path; the first argument is kept for callers' sake, the second is the room for values. */
    public EnumerablePath(int valuesPerPoint, int valueCapacity) {
        int capacity = Math.max(2, valueCapacity);
        points = new float[capacity];
        commands = new char[capacity / 2 + 1];
    }

    public EnumerablePath(EnumerablePath other) {
        points = Arrays.copyOf(other.points, Math.max(2, other.pointCount));
        commands = Arrays.copyOf(other.commands, points.length / 2 + 1);
        pointCount = other.pointCount;
        subpathStart = other.subpathStart;
    }

    private void add(char command, float x, float y) {
        if (pointCount + 2 > points.length) {
            points = Arrays.copyOf(points, points.length * 2);
            commands = Arrays.copyOf(commands, points.length / 2 + 1);
        }
        commands[pointCount / 2] = command;
        points[pointCount++] = x;
        points[pointCount++] = y;
    }

    public void moveTo(float x, float y) {
        subpathStart = pointCount;
        add(MOVE, x, y);
    }

    public void addMoveTo(float x, float y) {
        moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        add(LINE, x, y);
    }

    public void quadTo(float x1, float y1, float x, float y) {
        add(QUAD, x1, y1);
        add(QUAD, x, y);
    }

    public void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
        add(CUBIC, x1, y1);
        add(CUBIC, x2, y2);
        add(CUBIC, x, y);
    }

    public void addCubicTo(float x1, float y1, float x2, float y2, float x, float y) {
        cubicTo(x1, y1, x2, y2, x, y);
    }

    /** Closes the current subpath: a 'Z' point back at its start. */
    public void close() {
        if (pointCount > 0) {
            add(CLOSE, points[subpathStart], points[subpathStart + 1]);
        }
    }

    public void addClose() {
        close();
    }

    public void addEllipse(float left, float top, float right, float bottom) {
        float cx = (left + right) / 2, cy = (top + bottom) / 2;
        float rx = (right - left) / 2, ry = (bottom - top) / 2;
        // Control point distance of a cubic quarter circle.
        float k = 0.5522848f;
        moveTo(cx + rx, cy);
        cubicTo(cx + rx, cy + k * ry, cx + k * rx, cy + ry, cx, cy + ry);
        cubicTo(cx - k * rx, cy + ry, cx - rx, cy + k * ry, cx - rx, cy);
        cubicTo(cx - rx, cy - k * ry, cx - k * rx, cy - ry, cx, cy - ry);
        cubicTo(cx + k * rx, cy - ry, cx + rx, cy - k * ry, cx + rx, cy);
        close();
    }

    public void reset() {
        pointCount = 0;
        subpathStart = 0;
    }

    /** The command of each point; the first getValueCount() / 2 are in use. */
    public char[] getCommands() {
        return commands;
    }

    /** The coordinates as x, y pairs; the first getPointCount() values are in use. */
    public float[] getPoints() {
        return points;
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getValueCount() {
        return pointCount;
    }

    /** The box of all the points, control points included; empty for an empty path. */
    public RectF getBounds() {
        RectF bounds = new RectF();
        if (pointCount < 2) {
            return bounds;
        }
        bounds.set(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < pointCount; i += 2) {
            bounds.union(points[i], points[i + 1]);
        }
        return bounds;
    }

    public Point getCenter() {
        RectF bounds = getBounds();
        return new Point(Math.round(bounds.centerX()), Math.round(bounds.centerY()));
    }

    public void transform(Matrix matrix) {
        matrix.mapPoints(points, 0, points, 0, pointCount / 2);
    }

    public void applyTransform(Matrix matrix) {
        transform(matrix);
    }

    public Path toAndroidPath() {
        Path path = new Path();
        int i = 0;
        while (i < pointCount) {
            char command = commands[i / 2];
            if (command == QUAD && i + 3 < pointCount) {
                path.quadTo(points[i], points[i + 1], points[i + 2], points[i + 3]);
                i += 4;
            } else if (command == CUBIC && i + 5 < pointCount) {
                path.cubicTo(points[i], points[i + 1], points[i + 2], points[i + 3], points[i + 4], points[i + 5]);
                i += 6;
            } else {
                if (command == MOVE) {
                    path.moveTo(points[i], points[i + 1]);
                } else if (command == CLOSE) {
                    path.close();
                } else {
                    path.lineTo(points[i], points[i + 1]);
                }
                i += 2;
            }
        }
        return path;
    }

    public Path getPath() {
        return toAndroidPath();
    }

    public Path toPath() {
        return toAndroidPath();
    }

    /**
     * Replaces the path with the one an SVG path string describes; only the absolute commands
     * that toString() writes (M, L, Q, C, Z) are read, and commas count as blanks.
     */
    public void parsePathString(String text) {
        reset();
        append(text);
    }

    public void parsePath(String text) {
        parsePathString(text);
    }

    public void parse(String text) {
        parsePathString(text);
    }

    public void setFromString(String text) {
        parsePathString(text);
    }

    /** Appends the commands of an SVG path string to this path. */
    public void append(String text) {
        String[] tokens = text.trim().replace(',', ' ').split("\\s+|(?=[MLQCZmlqcz])|(?<=[MLQCZmlqcz])");
        char command = LINE;
        float[] values = new float[6];
        int count = 0;
        for (String token : tokens) {
            if (token.isEmpty()) {
                continue;
            }
            char c = Character.toUpperCase(token.charAt(0));
            if (Character.isLetter(c)) {
                command = c;
                count = 0;
                if (command == CLOSE) {
                    close();
                }
                continue;
            }
            values[count++] = Float.parseFloat(token);
            if (command == MOVE && count == 2) {
                moveTo(values[0], values[1]);
                // After a move, further pairs are lines, as in SVG.
                command = LINE;
                count = 0;
            } else if (command == QUAD && count == 4) {
                quadTo(values[0], values[1], values[2], values[3]);
                count = 0;
            } else if (command == CUBIC && count == 6) {
                cubicTo(values[0], values[1], values[2], values[3], values[4], values[5]);
                count = 0;
            } else if ((command == LINE || command == CLOSE) && count == 2) {
                lineTo(values[0], values[1]);
                count = 0;
            }
        }
    }

    /** False: points are joined into lines, a new subpath starts only with a move. */
    public boolean forcesPoints() {
        return false;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < pointCount) {
            char command = commands[i / 2];
            int size = command == QUAD ? 4 : command == CUBIC ? 6 : 2;
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(command);
            if (command != CLOSE) {
                for (int j = 0; j < size && i + j < pointCount; j++) {
                    text.append(' ').append(format(points[i + j]));
                }
            }
            i += size;
        }
        return text.toString();
    }

    private static String format(float value) {
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.US, "%.3f", value).replaceAll("0+$", "");
    }
}
