package com.evernote.bezier;

import android.graphics.PointF;

import com.evernote.skitchkit.views.EnumerablePath;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fit a curve to a collection of points, using cubic Bezier curves.
 */
public class BezierFitter {
    /*
     * Constructor
     * 
     * @param lineWidth estimated width of line in these points. Used as a proxy for local point
     * density and curvature.
     */
    public BezierFitter(float[] originalPoints, int startIndex, int count, float lineWidth) {
        // Copy count points (x, y pairs) starting at startIndex into our array.
        // Multiply count by 2 because points array contains x's and y's
        this.points = new float[count * 2];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = originalPoints[startIndex + i];
        }
        this.pointCount = count;

        cornerFlags = new boolean[pointCount];
        sampleCounts = new int[pointCount];

        this.halfWidth = lineWidth / 2;
        this.width = lineWidth;

        // Tolerance grows with the square root of the stroke width. Width 5 gives 1.0, and width
        // 20 gives 2.0.
        this.tolerance = (float) Math.sqrt(width / 5.0);
    }

    /*
     * Nail that curve!
     */
    public EnumerablePath toPath() {
        // The path stays null only until one of the branches below assigns it, so this method
        // never returns null.
        EnumerablePath path = null;

        // With no points there is nothing to fit, so an empty path is returned and the loops below
        // are skipped.
        if (pointCount == 0) {
            path = new EnumerablePath();
            return path;
        }

        // Compute tangents and corner flags
        float[] dxs = new float[pointCount];
        float[] dys = new float[pointCount];
        float[] lengths = new float[pointCount];

        // Index 0 has no predecessor, so its delta is zero and lengths[0] keeps its default of 0.
        dxs[0] = 0;
        dys[0] = 0;

        for (int i = 1; i < pointCount; i++) {
            dxs[i] = points[2 * i] - points[2 * (i - 1)];
            dys[i] = points[2 * i + 1] - points[2 * (i - 1) + 1];
            lengths[i] = (float) Math.sqrt(dxs[i] * dxs[i] + dys[i] * dys[i]);
            cornerFlags[i] = false;
        }
        // First and last points are always corners (aka parametric discontinuities)
        cornerFlags[0] = true;
        // The corner scan below stops at pointCount - 1, so this flag makes the last point end the
        // final section. With a single point this sets the same index as above.
        cornerFlags[pointCount - 1] = true;

        double maxAngle = 0;
        int maxAngleIndex = -1;

        // The endpoints are already corners, so only interior points are tested.
        for (int i = 1; i < pointCount - 1; i++) {
            // work backwards over previous points within desired half-width (of stroke)
            double segmentDistance = 0;
            float lastdx = 0, lastdy = 0;

            int j = i;
            // The walk goes backward summing segment lengths until it covers halfWidth. If it
            // never does, j ends at 0.
            for (; j >= 1; j--) {
                segmentDistance += lengths[j];
                lastdx += dxs[j];
                lastdy += dys[j];

                // lastdx/lastdy hold the summed displacement that arrives at point i from about
                // halfWidth back.
                if (segmentDistance >= halfWidth) {
                    break;
                }
            }

            // next, if we are able to go backwards, also go forward within desired
            // half-width of stroke. If we can't go backwards or forward that far, don't
            // treat this point as a corner!
            if (j > 0) {
                // The forward walk starts at the segment leaving i. dxs[k] is the step from k-1 to
                // k.
                int k = i + 1;
                segmentDistance = 0;
                float nextdx = 0, nextdy = 0;

                for (; k < pointCount; k++) {
                    segmentDistance += lengths[k];
                    nextdx += dxs[k];
                    nextdy += dys[k];

                    if (segmentDistance >= halfWidth) {
                        break;
                    }
                }

                // see if this point looks like a corner, by computing the angle between the vector
                // AB (going to previous and next points within stroke width), and BC. The higher the
                // angle, the more like a corner.
                if (k < pointCount) {
                    double ablen = Math.sqrt(lastdx * lastdx + lastdy * lastdy);
                    double bclen = Math.sqrt(nextdx * nextdx + nextdy * nextdy);

                    // This is the cosine of the turn between the incoming and outgoing directions.
                    // A straight line gives 0 degrees, and a full reversal gives 180.
                    double cosThetaBA = (lastdx * nextdx + lastdy * nextdy) / (ablen * bclen);

                    double angleBA = Math.acos(cosThetaBA);

                    double angleBAinDegrees = angleBA / Math.PI * 180.0;
                    // Consecutive points over cornerAngle form one run. Only the sharpest point of
                    // the run is flagged, and only when a later point falls back under the
                    // threshold. A run still open when the loop ends flags nothing.
                    if (angleBAinDegrees > cornerAngle) {
                        if (angleBAinDegrees > maxAngle) {
                            maxAngle = angleBAinDegrees;
                            maxAngleIndex = i;
                        }
                    } else {
                        if (maxAngleIndex != -1) {
                            cornerFlags[maxAngleIndex] = true;
                            maxAngleIndex = -1;
                        }
                        maxAngle = 0;
                    }

                }
            }

        }

        maxCount = 0;
        // Pre-compute number of samples at each point
        for (int i = 1; i < pointCount - 1; i++) {
            if (adaptive) {
                // A short step relative to width gives more samples. With width 10 and a step of
                // 2.5, this adds 8 to baseCount.
                sampleCounts[i] = baseCount + 2 * (int) (width / lengths[i]);
            } else {
                sampleCounts[i] = baseCount;
            }
            if (sampleCounts[i] > maxCount) {
                maxCount = sampleCounts[i];
            }
        }

        ArrayList<BezierSegment> bezierSegments = new ArrayList<BezierSegment>();

        int i = 0;

        // Now generate smooth sections of path for each sequence of points that starts and ends
        // with a corner.
        do {
            // cornerFlags[0] is true, so the first pass always starts a section. Because
            // nextCorner is greater than i, each section advances i.
            if (cornerFlags[i]) {

                // find next corner, if there is one.
                int nextCorner;
                // This stops at the next flagged index. The last index is always flagged.
                for (nextCorner = i + 1; nextCorner < pointCount && !cornerFlags[nextCorner]; nextCorner++)
                    ;

                // This applies only when pointCount is 1. nextCorner becomes 0, and the single
                // point gets a zero-length segment.
                if (nextCorner == pointCount) {
                    nextCorner--;
                }

                // This is an alias, not a copy. Blurring rewrites this.points in place, and the
                // fallback path below draws from the blurred values.
                float[] tempData = this.points;

                // blur the corner points a few times, based on desired stroke width at each point.
                int blurIterations = baseCount;
                // Blurring needs at least two interior points between the corners. The corners
                // themselves are never moved, so sections stay joined.
                if (nextCorner - i > 2) {
                    for (int blurCount = blurIterations; blurCount > 0; blurCount--) {
                        float lastx = tempData[2 * i];
                        float lasty = tempData[2 * i + 1];
                        for (int j = i + 1; j < nextCorner; j++) {
                            // A point is blurred on each pass where its sample count exceeds the
                            // pass number. With the default baseCount of 4 and adaptive off, every
                            // interior point gets 3 passes, for blurCount 3, 2 and 1.
                            if (sampleCounts[j] > blurCount) {
                                float nextx = tempData[2 * j];
                                float nexty = tempData[2 * j + 1];
                                // The weights are 1/4, 1/2 and 1/4. The left neighbour is its
                                // pre-blur value from this pass, saved in lastx before it was
                                // overwritten.
                                tempData[2 * j] = lastx * 0.25f + tempData[2 * j] * 0.5f + tempData[2 * (j + 1)] * 0.25f;
                                tempData[2 * j + 1] = lasty * 0.25f + tempData[2 * j + 1] * 0.5f + tempData[2 * (j + 1) + 1] * 0.25f;
                                lastx = nextx;
                                lasty = nexty;
                            }

                        }

                    }

                }

                // that's it for the corners, now compute the bezier control points
                PointF tHat1 = new PointF();
                PointF tHat2 = new PointF(); // fix up below

                float error = tolerance * tolerance;
                if (nextCorner - i >= 1) {
                    // tHat1 points from the start toward the next point. tHat2 points from the end
                    // back toward the previous point, so both control points lie inside the span.
                    tHat1.set(tempData[2 * (i + 1)] - tempData[2 * i], tempData[2 * (i + 1) + 1]
                            - tempData[2 * i + 1]);
                    normalize(tHat1);

                    tHat2.set(tempData[2 * (nextCorner - 1)] - tempData[2 * nextCorner], tempData[2 * (nextCorner - 1) + 1]
                            - tempData[2 * nextCorner + 1]);
                    normalize(tHat2);

                }

                // The squared tolerance is passed as a distance limit. For example, tolerance 1.5
                // allows 2.25 units of deviation.
                fitSegment(bezierSegments, tempData, i, nextCorner, tHat1, tHat2, error, 0);

                i = nextCorner;
            }

        } while (i < pointCount - 1);

        // Now, build a path from the bezier curves
        if (!bezierSegments.isEmpty()) {
            // Capacity is one move plus three points per cubic.
            path = new EnumerablePath(2, 2 + 3 * bezierSegments.size());

            boolean isFirst = true;
            for (Iterator iterator = bezierSegments.iterator(); iterator.hasNext();) {
                BezierSegment bezier = (BezierSegment) iterator.next();

                if (isFirst) {
                    path.moveTo(bezier.startX, bezier.startY);
                    isFirst = false;
                }

                path.cubicTo(bezier.control1X, bezier.control1Y, bezier.control2X, bezier.control2Y,
                        bezier.endX, bezier.endY);

            }

        }
        else {
            // fall back on a path built directly from the points
            path = new EnumerablePath(2, pointCount * 4);

            // smooth the original points, in case we have to do stroke
            // outline ourselves so style is reasonable.
            float lastX = 0, lastY = 0;
            boolean isFirst = true;
            i = 0;
            for (; i < pointCount; i++) {
                if (isFirst) {
                    lastX = points[2 * i];
                    lastY = points[2 * i + 1];
                    path.moveTo(lastX, lastY);

                    // A tiny out-and-back line makes a lone first point produce a visible mark.
                    final float dot = .01f;
                    // add a dot so we're sure to see first point of text.
                    path.lineTo(lastX + dot, lastY);
                    path.lineTo(lastX, lastY);

                    isFirst = false;
                } else {
                    float currX = points[2 * i];
                    float currY = points[2 * i + 1];

                    // Each step draws two quads through the midpoint, so consecutive segments meet
                    // at midpoints.
                    float midX = (currX + lastX) / 2;
                    float midY = (currY + lastY) / 2;

                    path.quadTo(lastX, lastY, midX, midY);

                    lastX = points[2 * i];
                    lastY = points[2 * i + 1];

                    path.quadTo(midX, midY, lastX, lastY);
                }

            }
        }
        return path;
    }

    void normalize(PointF p) {
        float tx = p.x;
        float ty = p.y;

        double length = tx * tx + ty * ty;
        // A zero vector stays zero rather than dividing by zero.
        if (length > 0) {
            length = 1.0 / Math.sqrt(length);
            p.x *= length;
            p.y *= length;
        } else {
            p.x = 0;
            p.y = 0;
        }
    }

    private boolean adaptive = false; // true if we are letting algorithm adapt number of samples per
                                     // point, based on line width and density
    private int baseCount = 4; // base of how many times we iterate smoothing neighboring lines, if its
                                // a corner

    class BezierSegment {
        public BezierSegment(float startX, float startY, float control1X, float control1Y,
                float control2X, float control2Y, float endX, float endY) {
            super();
            this.startX = startX;
            this.startY = startY;
            this.control1X = control1X;
            this.control1Y = control1Y;
            this.control2X = control2X;
            this.control2Y = control2Y;
            this.endX = endX;
            this.endY = endY;
        }

        float startX, startY;
        float control1X, control1Y;
        float control2X, control2Y;
        float endX, endY;

        void evaluate(double u, PointF result) {
            // Compute x and y on cubic bezier curve. u goes from 0 to 1.
            double oneMinusT = 1 - u;

            double t2 = u * u;
            double oneMinusTSquared = oneMinusT * oneMinusT;

            double b0 = oneMinusTSquared * oneMinusT;
            double b1 = oneMinusTSquared * 3 * u;
            double b2 = oneMinusT * 3 * t2;
            double b3 = t2 * u;

            double x = startX * b0 + control1X * b1 + control2X * b2 + endX * b3;
            double y = startY * b0 + control1Y * b1 + control2Y * b2 + endY * b3;

            result.set((float) x, (float) y);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            return sb.append("Bezier=(").append(startX).append(",").append(startY).append("),(")
                    .append(control1X).append(",").append(control1Y).append("),(")
                    .append(control2X).append(",").append(control2Y).append("),(").append(endX)
                    .append(",").append(endY).append(")").toString();
        }

    }

    void fitSegment(ArrayList<BezierSegment> bezierSegments, float[] points, int start, int end,
            PointF tHat1, PointF tHat2, float error, int depth) {
        int segCount = end - start;

        int nPoints;
        double[] uPrime;

        BezierSegment segment;

        // For one step (or zero, when start equals end), each handle is a third of the chord along
        // its tangent. A chord of 9 gives handles of length 3.
        if (segCount < 2) {
            // If this is a two-point segment, then generate a quick-and-dirty heuristic
            // bezier curve and exit.
            double distance;
            float dist;

            double dx = points[2 * end] - points[2 * start];
            double dy = points[2 * end + 1] - points[2 * start + 1];
            dist = (float) Math.sqrt(dx * dx + dy * dy);

            distance = dist / 3.0f;

            segment = new BezierSegment(points[2 * start], points[2 * start + 1],
                    (float) (points[2 * start] + tHat1.x * distance), (float) (points[2 * start + 1] + tHat1.y * distance),
                    (float) (points[2 * end] + tHat2.x * distance), (float) (points[2 * end + 1] + tHat2.y * distance),
                    points[2 * end], points[2 * end + 1]);

            bezierSegments.add(segment);
            return;
        }

        nPoints = (end - start + 1);
        uPrime = new double[nPoints];

        ChordLengthParameterize(points, start, end, uPrime);
        int[] splitPoint = new int[1];

        final int nMaxIterations = 10;

        for (int iterationNum = 0; iterationNum < nMaxIterations; iterationNum++) {
            /* Use least-squares method to find Bezier control points for region. */
            double C00, C01, C10, C11, X0, X1;

            C00 = 0;
            C01 = 0;
            C10 = 0;
            C11 = 0;
            X0 = 0;
            X1 = 0;
            double dx, dy;

            for (int i = start; i <= end; i++) {
                int j = i - start;
                double b0, b1, b2, b3, A1x, A1y, A2x, A2y;

                b0 = (1.0 - uPrime[j]) * (1.0 - uPrime[j]) * (1.0 - uPrime[j]);
                b1 = (1.0 - uPrime[j]) * (1.0 - uPrime[j]) * uPrime[j] * 3.0;
                b2 = (1.0 - uPrime[j]) * (uPrime[j] * uPrime[j]) * 3.0;
                b3 = uPrime[j] * uPrime[j] * uPrime[j];

                A1x = (tHat1.x * b1);
                A1y = (tHat1.y * b1);

                A2x = (tHat2.x * b2);
                A2y = (tHat2.y * b2);

                C00 += A1x * A1x + A1y * A1y;
                C01 += A1x * A2x + A1y * A2y;
                C10 += A1x * A2x + A1y * A2y;
                C11 += A2x * A2x + A2y * A2y;

                // This is the residual after the endpoint contribution is removed. The
                // least-squares system solves only for the two handle lengths.
                dx = points[2 * i] - (points[2 * end] * (b2 + b3) + points[2 * start] * (b0 + b1));
                dy = points[2 * i + 1] - (points[2 * end + 1] * (b2 + b3) + points[2 * start + 1] * (b0 + b1));


                X0 += A1x * dx + A1y * dy;
                X1 += A2x * dx + A2y * dy;
            }

            /* Compute the determinants of C and X. */
            double det_C0_C1 = C00 * C11 - C10 * C01;
            double det_C0_X = C00 * X1 - C01 * X0;
            double det_X_C1 = X0 * C11 - X1 * C01;

            double alpha1;
            double alpha2;
            // When the system is nearly singular, one shared handle length is taken from whichever
            // row sum is usable. If neither is usable, both lengths are 0, and the fallback below
            // then applies.
            if (det_C0_C1 > -1.0e-6 && det_C0_C1 < 1.0e-6) {
                // nearly singular: use a single alpha for both control points
                if (C00 + C01 > 1.0e-6 || C00 + C01 < -1.0e-6) {
                    alpha1 = X0 / (C00 + C01);
                    alpha2 = alpha1;
                } else if (C01 + C11 > 1.0e-6 || C01 + C11 < -1.0e-6) {
                    alpha1 = X1 / (C11 + C01);
                    alpha2 = alpha1;
                } else {
                    alpha1 = 0;
                    alpha2 = 0;
                }

            } else {
                /* Get the individual control point potencies. */

                alpha1 = det_X_C1 / det_C0_C1;
                alpha2 = det_C0_X / det_C0_C1;
            }
            /*
             * If alpha 0 then the fit attempt failed, so use a heuristic fallback: for chord
             * length from start to end, set alpha to one-third that.
             */
            if (alpha1 < 1.0e-6 || alpha2 < 1.0e-6) {
                double dist;
                dist = (float) Math.sqrt((points[2 * end] - points[2 * start])
                        * (points[2 * end] - points[2 * start])
                        + (points[2 * end + 1] - points[2 * start + 1])
                        * (points[2 * end + 1] - points[2 * start + 1])) / 3.0f;

                alpha1 = dist;
                alpha2 = dist;

            }

            /* Control points 1 and 2 are positioned an alpha distance out on the tangent vectors, */
            /* left and right, respectively */
            segment = new BezierSegment(points[2 * start], points[2 * start + 1],
                    (float) (points[2 * start] + tHat1.x * alpha1), (float) (points[2 * start + 1] + tHat1.y * alpha1),
                    (float) (points[2 * end] + tHat2.x * alpha2), (float) (points[2 * end + 1] + tHat2.y * alpha2),
                    points[2 * end], points[2 * end + 1]);

            /* See if this curve fits the data. */
            splitPoint[0] = nPoints / 2;
            PointF point = new PointF();

            double maxError = 0;
            // Only interior points are measured, because the endpoints are exact by construction.
            // splitPoint records the worst one.
            for (int i = start + 1; i < end; i++) {
                // evaluate curve at ith point, and compute how far off it is from
                // corresponding actual point
                segment.evaluate(uPrime[i - start], point);
                float dx2 = point.x - points[2 * i];
                float dy2 = point.y - points[2 * i + 1];

                double dist = Math.sqrt(dx2 * dx2 + dy2 * dy2);

                if (dist > maxError) {
                    maxError = dist;

                    splitPoint[0] = i;
                }
            }
            float maxErrorf = (float) maxError;
            // A segment within the error limit is accepted and ends this branch of recursion.
            if (maxErrorf <= error) {
                bezierSegments.add(segment);
                return; // all go, we're done!
            }

            /* If error not too large, try some reparameterization */
            /* and iteration */
            if (maxErrorf > error * 10.0) {

                break;
            }

            /* Control vertices of Q' are given by Qi' = 3.0 * (Q(i+1) - Qi) */
            double q1x = (segment.control1X - segment.startX) * 3.0;
            double q1y = (segment.control1Y - segment.startY) * 3.0;
            double q2x = (segment.control2X - segment.control1X) * 3.0;
            double q2y = (segment.control2Y - segment.control1Y) * 3.0;
            double q3x = (segment.endX - segment.control2X) * 3.0;
            double q3y = (segment.endY - segment.control2Y) * 3.0;

            /* Control vertices of Q'' */
            double qq1x = (q2x - q1x) * 2.0;
            double qq1y = (q2y - q1y) * 2.0;
            double qq2x = (q3x - q2x) * 2.0;
            double qq2y = (q3y - q2y) * 2.0;

            /* Generate uPrime values that better fit the points to the bezier curve (Newton step) */
            for (int i = start; i <= end; i++) {
                double numerator, denominator;

                int j = i - start;
                float px = points[2 * i];
                float py = points[2 * i + 1];
                double u = uPrime[j];
                PointF q = new PointF();
                segment.evaluate(u, q);

                double oneMinusU = 1.0 - u;
                double c0 = oneMinusU * oneMinusU;
                double c1 = u * 2.0 * oneMinusU;
                double c2 = u * u;

                /* Q'(u) */
                double q1ux = c2 * q3x + (c1 * q2x + c0 * q1x);
                double q1uy = c2 * q3y + (c1 * q2y + c0 * q1y);

                double qDx = q.x - px;
                double qDy = q.y - py;

                numerator = qDy * q1uy + qDx * q1ux;

                denominator = qDy * (u * qq2y + oneMinusU * qq1y)
                        + (qDx * (u * qq2x + oneMinusU * qq1x) + (q1uy * q1uy + q1ux * q1ux));
                if (denominator > 1.0e-8 || denominator < -1.0e-8) {

                    // This is a Newton step on the distance from the point to the curve. A
                    // near-zero derivative leaves u unchanged.
                    u -= numerator / denominator;

                }
                uPrime[j] = u;
            }

            // re-parameterize the newly shifted u's so the first is 0 and the last is 1
            double firstU = uPrime[0];
            // Rescaling keeps the first u at 0 and the last at 1, as the basis evaluation expects.
            double rangeU = uPrime[segCount] - firstU;
            for (int i = 0; i < nPoints; i++) {
                uPrime[i] = (uPrime[i] - firstU) / rangeU;
            }

        }
        /*
         * Fitting failed -- split at max error point and fit recursively
         */

        PointF tHatCenter;

        // The split tangent is the average of the directions toward the previous point and away
        // from the next point. It is used as-is for the left half and negated for the right half.
        tHatCenter = new PointF(points[2 * (splitPoint[0] - 1)] - points[2 * splitPoint[0]],
                points[2 * (splitPoint[0] - 1) + 1] - points[2 * splitPoint[0] + 1]);

        PointF tHatCenterOther =
                new PointF(points[2 * (splitPoint[0])] - points[2 * (splitPoint[0] + 1)], points[2
                        * splitPoint[0] + 1]
                        - points[2 * (splitPoint[0] + 1) + 1]);

        normalize(tHatCenter);
        normalize(tHatCenterOther);

        tHatCenter.x += tHatCenterOther.x;
        tHatCenter.y += tHatCenterOther.y;
        normalize(tHatCenter);

        fitSegment(bezierSegments, points, start, splitPoint[0], tHat1, tHatCenter, error,
                depth + 1);

        // The negation makes the right half's start tangent point forward, matching tHat1's
        // convention.
        tHatCenter.x *= -1;
        tHatCenter.y *= -1;

        // The split point is shared by both halves, so the curve stays continuous there.
        fitSegment(bezierSegments, points, splitPoint[0], end, tHatCenter, tHat2, error, depth + 1);

    }

    /*
     * Assign a parameter value (u) to all the points, in the range [0,1]. "u" increases
     * monotonically, accumulating the distance between consecutive points.
     */
    void ChordLengthParameterize(float points[], int first, int last, double dst[]) {
        int i = first;

        int ptsCount = last - first + 1;

        // Values are accumulated and then divided by the last one, so dst runs from 0 to 1 across
        // first..last.
        dst[0] = 0;

        for (i = first + 1; i <= last; i++) {
            dst[i - first] = dst[i - first - 1]
                    + Math.sqrt((points[2 * i] - points[2 * (i - 1)]) * (points[2 * i] - points[2 * (i - 1)])
                            + (points[2 * i + 1] - points[2 * (i - 1) + 1]) * (points[2 * i + 1] - points[2 * (i - 1) + 1]));
        }

        double d = dst[ptsCount - 1];
        // Points that all coincide have no length; their values stay 0 rather than 0 / 0.
        for (i = 1; i < ptsCount && d > 0; i++) {
            dst[i] = dst[i] / d;
        }
    }

    private float width;
    private float halfWidth;
    float[] points;
    boolean[] cornerFlags;
    int[] sampleCounts;
    int pointCount;
    int maxCount = 0;
    private float cornerAngle = 90; // above this angle between line ab and bc, treat point b as
                                    // a corner.

    private float tolerance = 1.5f; // number of pixels we're willing to deviate from fit curve when
                                    // computing error

}
