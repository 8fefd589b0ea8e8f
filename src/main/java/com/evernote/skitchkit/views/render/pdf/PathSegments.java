/*
 * Turns the points and per-point commands kept by EnumerablePath into PDF path segments. It walks
 * the points once and tracks the current point so that quadratic pieces can be raised to cubics.
 */
package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A path that can be replayed into a PDF content stream, one segment a drawing command. */
public class PathSegments extends EnumerablePath {

    /** The path's segments in order; a quadratic piece is given as the equal cubic. */
    public List<PathSegment> getSegments() {
        List<PathSegment> segments = new ArrayList<>();
        char[] commands = getCommands();
        float[] v = getPoints();
        int n = getPointCount() / 2;
        SkitchDomPoint current = new SkitchDomPoint();
        // i counts points, not values; each case advances it by the number of points its command
        // used.
        for (int i = 0; i < n; ) {
            SkitchDomPoint p = new SkitchDomPoint(v[2 * i], v[2 * i + 1]);
            switch (commands[i]) {
                case MOVE:
                    segments.add(new MoveToSegment(Arrays.asList(p)));
                    i++;
                    break;
                case CUBIC:
                    // A cubic cut short at the end of the path ends the walk, keeping the segments
                    // before it.
                    if (i + 2 >= n) {
                        return segments;
                    }
                    segments.add(new CurveToSegment(Arrays.asList(p, point(v, i + 1), point(v, i + 2))));
                    p = point(v, i + 2);
                    i += 3;
                    break;
                case QUAD:
                    if (i + 1 >= n) {
                        return segments;
                    }
                    // Here p is the quadratic control point. Each cubic control lies two thirds of
                    // the way from an end toward it, so (0,0) via (3,3) to (6,0) gives (2,2) and
                    // (4,2).
                    SkitchDomPoint end = point(v, i + 1);
                    segments.add(new CurveToSegment(Arrays.asList(
                            new SkitchDomPoint(current.getX() + 2f / 3f * (p.getX() - current.getX()),
                                    current.getY() + 2f / 3f * (p.getY() - current.getY())),
                            new SkitchDomPoint(end.getX() + 2f / 3f * (p.getX() - end.getX()),
                                    end.getY() + 2f / 3f * (p.getY() - end.getY())),
                            end)));
                    p = end;
                    i += 2;
                    break;
                case CLOSE:
                    segments.add(new ClosePathSegment());
                    i++;
                    break;
                default:
                    segments.add(new LineToSegment(Arrays.asList(p)));
                    i++;
                    break;
            }
            // The end of each piece becomes the start point for the next quadratic's conversion;
            // after a close, that is the subpath start the close point repeats.
            current = p;
        }
        return segments;
    }

    private static SkitchDomPoint point(float[] v, int i) {
        return new SkitchDomPoint(v[2 * i], v[2 * i + 1]);
    }
}
