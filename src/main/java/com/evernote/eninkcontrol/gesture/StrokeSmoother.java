/*
 * Turns sampled positions with a speed value into variable-width output on a StrokeRenderer, which
 * every call casts target to. addPoint maps speed to a width between a minimum and maximum chosen
 * by the style's widthType, then emits points at the midpoints between consecutive samples, so the
 * path runs through midpoints rather than raw samples. flush() emits the final sample and zeroes
 * the count, so the next addPoint begins a fresh stroke.
 */
package com.evernote.eninkcontrol.gesture;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.StrokeStyle;
import com.evernote.eninkcontrol.pageview.PageController;
import com.evernote.eninkcontrol.pageview.StrokeRenderer;

import java.util.ArrayList;
import java.util.List;

public class StrokeSmoother {

    StrokeTarget target;
    float baseWidth;
    /**
     * Previous sample and its width; pointCount counts samples since the last flush.
     */
    PUPointF lastPos = new PUPointF();
    float lastWidth;
    int pointCount;
    /**
     * When set, every point gets width 0.
     */
    boolean fixedWidth = false;
    StrokeStyle page;

    public StrokeSmoother(StrokeTarget target, StrokeStyle style, float baseWidth) {
        this.target = target;
        this.baseWidth = baseWidth;
        fixedWidth = false;
        page = style;
    }

    /**
     * One buffered sample becomes a point plus a segment at that sample, several end with a
     * segment to the last one, and none emits nothing.
     */
    public void flush() {
        List<PUPointF> points = new ArrayList<>();
        if (pointCount == 1) {
            ((StrokeRenderer) target).appendPoint(lastPos, lastWidth);
            ((StrokeRenderer) target).appendSegment(lastPos, lastWidth);
        } else if (pointCount > 1) {
            ((StrokeRenderer) target).appendSegment(lastPos, lastWidth);
        }
        pointCount = 0;
    }


    public void addPoint(float x, float y, double v) {
        float ptWidth;
        if (fixedWidth) {
            ptWidth = 0.0f;
        } else {
            // Speed is taken as sqrt(v) over 38 for widthType 0, otherwise over 80, then capped at
            // 1; v = 361 with widthType 0 gives 19 / 38 = 0.5.
            double relSpeed = Math.sqrt(v * 1.0f) / (page.widthType == 0 ? 38.0 : 80.0);
            relSpeed = Math.min(relSpeed, 1.0);
            float[] ds = PageController.dashPattern;
            float minWidth, maxWidth;
            switch (page.widthType) {
                case 0:
                    minWidth = ds[0] * baseWidth;
                    maxWidth = ds[1] * baseWidth;
                    break;
                case 1:
                    minWidth = ds[2] * baseWidth;
                    maxWidth = ds[3] * baseWidth;
                    break;
                case 2:
                    minWidth = ds[4] * baseWidth;
                    maxWidth = ds[5] * baseWidth;
                    break;
                default:
                    TaggedLogger.verbose("============= pointSizeForVelocity(): Unexpected stroke width in pointillizer");
                    minWidth = ds[6] * baseWidth;
                    maxWidth = ds[7] * baseWidth;
                    break;
            }
            // Faster movement gives a thinner line: relSpeed 0 yields maxWidth, 1 yields minWidth,
            // and with minWidth 2 and maxWidth 6 a relSpeed of 0.5 gives 4.
            ptWidth = (float)(relSpeed * ((double) minWidth - maxWidth) + maxWidth);
            // True only for NaN, which a negative v produces through sqrt; such points fall back
            // to minWidth.
            if (ptWidth != ptWidth) {
                ptWidth = minWidth;
            }
        }

        // The first sample emits nothing. The second emits a curve to the first sample and a point
        // at the midpoint at four fifths of its width, the third adds the previous sample then the
        // midpoint, and later samples add only the midpoint at the mean of the two widths.
        if (0 != pointCount) {
            PUPointF midPoint = PUPointF.interpolate(lastPos.x, lastPos.y, x, y, 0.5);
            float midWidth = pointCount==1 ? ptWidth : (lastWidth+ptWidth)/2.0f;
            if (1 == pointCount) {
                float f = midWidth * 4.0f / 5.0f;
                ((StrokeRenderer) target).appendCurve(lastPos.x, lastPos.y, f);
                ((StrokeRenderer) target).appendPoint(midPoint, f);
            } else if (2 == pointCount) {
                ((StrokeRenderer) target).appendPoint(lastPos, midWidth);
                ((StrokeRenderer) target).appendPoint(midPoint, midWidth);
            } else {
                ((StrokeRenderer) target).appendPoint(midPoint, midWidth);
            }
        }
        lastPos.set(x, y);
        lastWidth = ptWidth;
        ++pointCount;
    }
}
