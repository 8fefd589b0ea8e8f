/*
 * Tests BezierFitter, which turns a flat array of x,y pairs (start offset, point count and a
 * tolerance of 5) into an EnumerablePath of one move and then cubic segments. passesThrough looks
 * for any path point within 0.01 of a spot. The tests check that a quarter circle is fitted by few
 * cubics that start and end on the data and stay on the arc, that a V-shaped line keeps its apex
 * and both ends, and that zero points give an empty path.
 */
package com.evernote.bezier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evernote.skitchkit.views.EnumerablePath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BezierFitterTest {

    /**
     * getPointCount counts floats, so pairs are scanned two at a time; control points are scanned
     * too, so a match may be a control point.
     */
    private static boolean passesThrough(EnumerablePath path, float x, float y) {
        float[] p = path.getPoints();
        for (int i = 0; i + 1 < path.getPointCount(); i += 2) {
            if (Math.abs(p[i] - x) < 0.01f && Math.abs(p[i + 1] - y) < 0.01f) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fitsASmoothArcWithCubics() {
        // Thirty points on a radius-100 quarter circle from angle 0 to π/2: the first is (100, 0)
        // and the last is about (0, 100).
        int n = 30;
        float[] points = new float[2 * n];
        for (int i = 0; i < n; i++) {
            double a = Math.PI / 2 * i / (n - 1);
            points[2 * i] = (float) (100 * Math.cos(a));
            points[2 * i + 1] = (float) (100 * Math.sin(a));
        }

        // The clone keeps points as they are for the last-point check, whatever the fitter does
        // with the array it gets.
        EnumerablePath path = new BezierFitter(points.clone(), 0, n, 5).toPath();

        char[] commands = path.getCommands();
        // count is points, not floats; each point after the first has a 'C' command, so every
        // cubic takes three points: two controls and an end.
        int count = path.getPointCount() / 2;
        assertEquals('M', commands[0]);
        for (int i = 1; i < count; i++) {
            assertEquals('C', commands[i]);
        }
        // A few cubics stand for thirty points, from the first point to the last.
        assertTrue(count < 16);
        assertTrue(passesThrough(path, 100, 0));
        assertTrue(passesThrough(path, points[2 * n - 2], points[2 * n - 1]));
        // Every curve end lies on the arc.
        float[] p = path.getPoints();
        // Indices 0, 3, 6, … are the start and the curve ends, each within 1.5 of radius 100.
        for (int i = 0; i < count; i += 3) {
            assertEquals(100, Math.hypot(p[2 * i], p[2 * i + 1]), 1.5);
        }
    }

    @Test
    public void keepsASharpCorner() {
        // Down a slope to (50, 100), then straight back up: the turn is a corner of the path.
        int n = 21;
        // For i 0 to 10 the points run from (0, 0) to (50, 100); for i 11 to 20 they fall back to
        // (100, 0), so i = 20 gives (100, 0).
        float[] points = new float[2 * n];
        for (int i = 0; i < n; i++) {
            points[2 * i] = 5 * i;
            points[2 * i + 1] = i <= 10 ? 10 * i : 10 * (20 - i);
        }

        EnumerablePath path = new BezierFitter(points, 0, n, 5).toPath();

        assertTrue(path.toString(), passesThrough(path, 50, 100));
        assertTrue(passesThrough(path, 0, 0));
        assertTrue(passesThrough(path, 100, 0));
    }

    @Test
    public void noPointsGiveAnEmptyPath() {
        // A count of zero over an empty array.
        assertEquals("", new BezierFitter(new float[0], 0, 0, 5).toPath().toString());
    }
}
