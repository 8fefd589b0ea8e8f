/*
 * Converts a sequence of points with a speed value into StrokePoint path segments and hands them
 * to a PageSelection. addPoint derives a width that shrinks as the value grows, then emits a
 * segment ending at the midpoint between consecutive points, with the previous point as control.
 * finish closes the path at the last point and calls endStroke. output must be a PageSelection,
 * since every call casts it.
 */
package com.evernote.eninkcontrol.stroke;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.StrokePoint;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.PageSelection;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;

public class StrokeRenderer implements PointSource
{

    StrokeListener output;

    /**
     * Previous input point and its width; the next segment bends around this point.
     */
    PUPointF lastPoint;
    float lastWidth;
    float baseWidth;
    /**
     * Points added since the stroke began; this count selects the segment kind emitted, and finish
     * and reset clear it.
     */
    int pointCount;
    StrokeStyle style;
    /**
     * When set, every point gets width 0.
     */
    boolean suppressed;

    /**
     * pageView is not kept.
     */
    public StrokeRenderer(PageController pageView, StrokeListener output, StrokeStyle style, float baseWidth) {

        this.lastPoint = new PUPointF();
        this.suppressed = false;

        this.output = output;
        this.baseWidth = baseWidth;
        this.suppressed = false;
        this.style = style;
    }


    public void reset() {
        PageSelection selection;
        this.pointCount = 0;

        // Throws NullPointerException when output is null; otherwise only the point count is
        // cleared.
        selection = (PageSelection)output;

        if (selection == null) {
            throw null;
        }
    }


    public void finish() {

        ArrayList<StrokePoint> strokePointBuffering = new ArrayList<StrokePoint>();

        // A single point becomes a zero-length line so it still shows as a dot; a longer stroke
        // needs a final line from the last midpoint to the last point.
        if (pointCount == 1) {
            StrokePoint s1 = StrokePoint.moveTo(lastPoint, lastWidth, 0);
            StrokePoint s2 = StrokePoint.lineTo(lastPoint, lastWidth, 0);

            strokePointBuffering.add(s1);
            strokePointBuffering.add(s2);

        } else if (pointCount > 1) {
            StrokePoint s1 = StrokePoint.lineTo(lastPoint, lastWidth, 0);
            strokePointBuffering.add(s1);
        }

        PageSelection pageSelection;
        if (!strokePointBuffering.isEmpty()) {
            pageSelection = (PageSelection)output;
            pageSelection.addPoints(strokePointBuffering);
        }

        this.pointCount = 0;
        pageSelection = (PageSelection)output;
        pageSelection.endStroke(this);
    }


    public void addPoint(float x, float y, double pointData) {

        ArrayList<StrokePoint> strokePointBuffering = new ArrayList<StrokePoint>();

        float nextWidth;
        if (suppressed) {
            nextWidth = 0.0f;
        } else {

            // The width factor is the square root of pointData divided by 38 (80 for a non-zero
            // widthLevel) and clamped to 1; for example, pointData 361 gives 19 / 38 = 0.5.
            double pointSizeForVelocity = Math.sqrt(1.0f * pointData);

            double highValue;
            double lowValue;

            double maxPointSize = 38.0;
            if (style.widthLevel != 0) {
                maxPointSize = 80.0;
            }

            double velocity = Math.min(pointSizeForVelocity / maxPointSize, 1.0);

            float[] dashPattern = PageController.dashPattern;
            int modifiedWidth = style.widthLevel;
            // Each widthLevel from 0 to 2 takes its own pair of PageController.dashPattern entries
            // as low and high multipliers of baseWidth; any other level logs and uses the fourth
            // pair.
            switch(modifiedWidth) {

                case 0:
                    lowValue = dashPattern[0] * baseWidth;
                    highValue = dashPattern[1] * baseWidth;
                    break;
                case 1:
                    lowValue = dashPattern[2] * baseWidth;
                    highValue = dashPattern[3] * baseWidth;
                    break;
                case 2:
                    lowValue = dashPattern[4] * baseWidth;
                    highValue = dashPattern[5] * baseWidth;
                    break;
                default:
                    TaggedLogger.log("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
                    lowValue = dashPattern[6] * baseWidth;
                    highValue = dashPattern[7] * baseWidth;
                    break;

            }

            // Linear from high at velocity 0 to low at velocity 1, so faster points are thinner
            // and velocity 0.5 lands halfway. A negative pointData makes the square root NaN,
            // which passes through Math.min into this value.
            double investParam = velocity * -(highValue - lowValue) + highValue;

            // fall back to the low width on NaN
            if (investParam != investParam) {
                nextWidth = (float) lowValue;
            } else {
                nextWidth = (float) investParam;
            }

        }

        // The first point only opens the stroke on the selection and emits no geometry.
        if (pointCount == 0) {
            ((PageSelection)this.output).beginStroke(this);

        } else {

            // Segments end at the midpoint between the previous and current points; at the second
            // point only one width exists, so no average is taken.
            PUPointF p = PUPointF.interpolate(lastPoint.x, lastPoint.y, x, y, 0.5);
            float newWidth;
            if (pointCount == 1) {
                newWidth = nextWidth;
            } else {
                newWidth = ((lastWidth + nextWidth)/ 2.0f );
            }

            int tmpPointCount = pointCount;
            if (tmpPointCount == 1) {
                // The second point starts the path at the first point and draws a straight line to
                // the midpoint at 4/5 of the width.
                StrokePoint s1 = StrokePoint.moveTo(lastPoint, newWidth * 4.0f / 5.0f, 0);
                StrokePoint s2 = StrokePoint.lineTo(p, newWidth * 4.0f / 5.0f, 0);
                strokePointBuffering.add(s1);
                strokePointBuffering.add(s2);

            } else {
                if (tmpPointCount == 2) {
                    // The third point adds a quadratic curve to the midpoint with the previous
                    // point as control; later points emit kind 4 with only the midpoint.
                    StrokePoint s3 = StrokePoint.quadTo(p, lastPoint, newWidth, 0);
                    strokePointBuffering.add(s3);
                } else {
                    StrokePoint s3 = new StrokePoint(4, p, null, newWidth, 0);
                    strokePointBuffering.add(s3);
                }
            }

        }

        // The new point and its unaveraged width become the reference for the next call.
        lastPoint.set(x, y);
        lastWidth = nextWidth;
        pointCount ++;

        PageSelection pageSelection = (PageSelection)this.output;
        pageSelection.addPoints(strokePointBuffering);
    }

    public void setStyle(StrokeStyle style) {
        this.style = style;
    }
}
