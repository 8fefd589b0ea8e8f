/*
 * Fits a chain of key nodes to a sampled stroke and scores how well they fit. Curve holds the raw
 * points and the cumulative length at each point. fitCurve seeds nodes at both ends, subdivide
 * adds nodes recursively, and a refinement pass drops weak nodes, merges short segments and scores
 * every inner corner into tolerance and smoothness. Nodes sit both in the ordered nodes list and
 * in prev/next links that carry each segment's complexity and length, and every insert or removal
 * updates both. trimEnds, normalize, fitError, reverse and pruneTo then reshape or compare the
 * result, and findSplit passes its extra outputs back through scratch.
 */
package com.evernote.eninkcontrol.curve;

import java.util.ArrayList;

public class CurveFitter {
    int flags;
    int count;
    String tag;
    int errorLimit;
    int tolerance;
    int smoothness;
    /**
     * Set by computeStats to half the absolute sum of the node polygon's cross-product terms, so
     * it holds a magnitude; the sign goes to flipped.
     */
    long signedArea;
    /**
     * Number of live entries in indices; copy copies exactly this many, and validateCurve rejects
     * a fitter once it reaches the array's 32 slots.
     */
    int pointCount;
    /**
     * Fixed 32-slot array; only the first pointCount entries are meaningful.
     */
    int[] indices = new int[32];
    /**
     * Nodes in stroke order from first point to last; each node's prev/next links and per-side
     * lengths must match its neighbours in this list.
     */
    ArrayList<Node2> nodes = new ArrayList<Node2>();
    /**
     * Kept sorted by ascending order through addHint; reverse mirrors every hint in place.
     */
    ArrayList<Shape> hints = new ArrayList<Shape>();
    Curve curve;
    /**
     * Divisor used by normalize (the curve size); applyTransform multiplies node coordinates back
     * by it, adds offsetX/offsetY, then resets all three.
     */
    long scale;
    int offsetX;
    int offsetY;
    /**
     * Set by trimEnds once the stroke has been closed by snapping its last node onto its first.
     */
    boolean fitted;
    boolean closed;
    /**
     * Set by computeStats from the sign of the node polygon's summed cross-product terms.
     */
    boolean flipped;
    /**
     * Toggled by each reverse call, so two reversals leave it as it was.
     */
    boolean mirrored;
    /**
     * The four coefficients written by fitError: the first two build fitted x and the last two
     * build fitted y, each from an anchor point's x and y.
     */
    long[] coefficients = new long[4];
    /**
     * copy shares this object instead of duplicating it, so configure on one fitter changes the
     * limits seen by its copies.
     */
    Settings2 settings;
    /**
     * Reused output of findSplit; callers read its fields straight after each call, because the
     * next findSplit or complexity call overwrites them.
     */
    SplitInfo scratch;

    /**
     * Each instance gets its own scratch, so copies never share split results with the fitter they
     * came from.
     */
    public CurveFitter() {
        this.scratch = new SplitInfo();
    }

    /**
     * Joins source's curve onto target's, before it when prepend is true and after it otherwise.
     * Points are copied in order, and the later curve's cumulative lengths are shifted by the
     * earlier curve's total plus the gap between the two joined ends. Only the prepend path also
     * moves nodes: source's Node2 objects are linked in front of target's by reference, so both
     * fitters share them afterwards. Both curves must hold at least one point, because the gap is
     * measured from their end points. Returns false if a source node is null.
     */
    static boolean concatenate(CurveFitter target, CurveFitter source, boolean prepend) {
        Curve targetCurve = target.curve;
        Curve sourceCurve = source.curve;
        // Each point takes two ints (x, y) but one cumulative length, so the point buffer is twice
        // the length buffer.
        int combinedCount = targetCurve.pointCount + sourceCurve.pointCount;
        int[] combinedPoints = new int[combinedCount * 2];
        long[] combinedTimes = new long[combinedCount];
        if (prepend) {
            if (sourceCurve.points != null) {
                System.arraycopy(sourceCurve.points, 0, combinedPoints, 0, sourceCurve.pointCount * 2);
            }
            if (targetCurve.points != null) {
                System.arraycopy(targetCurve.points, 0, combinedPoints, sourceCurve.pointCount * 2, targetCurve.pointCount * 2);
            }
            // Offset of source's last point; with three source points it is 4, pointing at the x
            // of point 2.
            int gapIndex = (sourceCurve.pointCount - 1) * 2;
            double gap = CurveMath.pointDistance(sourceCurve.points[gapIndex], sourceCurve.points[gapIndex + 1], targetCurve.points[0], targetCurve.points[1]);
            long sourceDuration = 0;
            if (sourceCurve.lengths != null) {
                System.arraycopy(sourceCurve.lengths, 0, combinedTimes, 0, sourceCurve.pointCount);
                sourceDuration = sourceCurve.lengths[sourceCurve.pointCount - 1];
            }
            if (targetCurve.lengths != null) {
                int offset = sourceCurve.pointCount;
                for (int i = 0; i < targetCurve.pointCount; i++) {
                    // When prepending, the gap between the joined ends is added to every later
                    // cumulative length in 1/1024 fixed point, as in the appending branch.
                    combinedTimes[i + offset] = (long) (sourceDuration + targetCurve.lengths[i] + gap * 1024);
                }
            }
        } else {
            if (targetCurve.points != null) {
                System.arraycopy(targetCurve.points, 0, combinedPoints, 0, targetCurve.pointCount * 2);
            }
            if (sourceCurve.points != null) {
                System.arraycopy(sourceCurve.points, 0, combinedPoints, targetCurve.pointCount * 2, sourceCurve.pointCount * 2);
            }
            // Gap from target's last point to source's first; it is added to every source length
            // so the joined lengths keep rising across the seam.
            int gapIndex = (targetCurve.pointCount - 1) * 2;
            double gap = CurveMath.toFixed(CurveMath.pointDistance(targetCurve.points[gapIndex], targetCurve.points[gapIndex + 1], sourceCurve.points[0], sourceCurve.points[1]));
            long targetDuration = 0;
            if (targetCurve.lengths != null) {
                System.arraycopy(targetCurve.lengths, 0, combinedTimes, 0, targetCurve.pointCount);
                targetDuration = targetCurve.lengths[targetCurve.pointCount - 1];
            }
            if (sourceCurve.lengths != null) {
                int offset = targetCurve.pointCount;
                for (int i = 0; i < sourceCurve.pointCount; i++) {
                    combinedTimes[i + offset] = (long) (targetDuration + sourceCurve.lengths[i] + gap);
                }
            }
        }
        // The target's curve now owns the combined arrays; source's curve keeps its own arrays
        // unchanged.
        targetCurve.pointCount = combinedCount;
        targetCurve.points = combinedPoints;
        targetCurve.lengths = combinedTimes;

        // Node counts are read before any node moves, so sourceNodeCount still counts only the
        // nodes being prepended.
        int targetNodeCount = target.getNodeCount();
        int sourceNodeCount = source.getNodeCount();
        if (prepend) {
            Node2 prevNode = null;
            for (int i = 0; i < sourceNodeCount; i++) {
                Node2 srcNode = source.getNode(i);
                if (srcNode == null) {
                    return false;
                } else {
                    // Inserting at i keeps the source nodes in their own order, ahead of all of
                    // target's nodes.
                    target.nodes.add(i, srcNode);
                    srcNode.prev = prevNode;
                    if (prevNode != null) {
                        prevNode.next = srcNode;
                    }
                    prevNode = srcNode;
                }
            }
            // After the source nodes were inserted, target's first node sits at index
            // sourceNodeCount, and the last source node is bridged to it with the measured gap on
            // both sides.
            Node2 firstTarget = target.getNode(sourceNodeCount);
            long gapDist = Node2.distance(prevNode, firstTarget);
            firstTarget.prev = prevNode;
            prevNode.next = firstTarget;
            prevNode.nextLength = gapDist;
            firstTarget.prevLength = gapDist;
            // Target node indices move past the prepended points; if the last source node had
            // index 9, every target node's index grows by 10 and its position by the gap.
            int offset = prevNode.index + 1;
            for (int i = 0; i < targetNodeCount; i++) {
                Node2 node = target.getNode(i + sourceNodeCount);
                node.index += offset;
                node.position += gapDist;
            }
        }
        return true;
    }

    /**
     * Intersects the infinite lines through segment A and segment B. On success intersection0
     * holds the crossing's parameter along A and along B in 1024ths (1024 is A's end point, or B's
     * end point), and intersection1 holds the crossing point. Returns false when the lines are
     * parallel or either segment has zero length.
     */
    static boolean intersect(long[] intersection0, int[] intersection1, int aStartX, int aStartY, int aEndX, int aEndY, int bStartX, int bStartY, int bEndX, int bEndY, boolean limitAb) {
        long numerator0 = bEndY - bStartY;
        long numerator1 = bEndX - bStartX;
        long denominator0 = aEndY - aStartY;
        long denominator1 = aEndX - aStartX;
        long offset0 = bStartY - aStartY;
        long offset1 = bStartX - aStartX;
        // Cross product of the two direction vectors; it is zero exactly when the directions are
        // parallel, and then no unique crossing exists.
        long denominator = (numerator1 * denominator0) - (denominator1 * numerator0);
        long divisor = Math.abs(denominator1) + Math.abs(denominator0) + Math.abs(numerator1) + Math.abs(numerator0);
        if (denominator != 0) {
            // Shifting left by 10 before dividing keeps the parameter in 1024ths: a crossing
            // halfway along A gives 512.
            intersection0[0] = (long) ((((numerator1 * offset0) - (numerator0 * offset1)) << 10) / (double) denominator);
            intersection0[1] = (long) ((((offset0 * denominator1) - (offset1 * denominator0)) << 10) / (double) denominator);
            // The crossing point is A's start plus the parameter times A's direction, shifted back
            // down from 1024ths.
            intersection1[0] = (int) (aStartX + ((intersection0[0] * denominator1) >> 10));
            intersection1[1] = (int) (aStartY + ((intersection0[0] * denominator0) >> 10));
            return true;
        }
        return false;
    }

    /**
     * Rebuilds nodes as maxPoints samples spaced evenly by cumulative length. It keeps the curve's
     * first and last points exactly and interpolates linearly between the two stored points that
     * bracket each inner target length. Returns false when a bracketing segment has zero length;
     * nodes has already been cleared by then.
     */
    boolean resample(int maxPoints) {
        int nodeCount = getNodeCount();
        this.nodes.clear();
        int pointCount = this.curve.pointCount;
        Node2 firstNode = new Node2();
        this.nodes.add(firstNode);
        firstNode.setPoint(this.curve, 0);
        long totalDuration = this.curve.lengths[pointCount - 1];
        // maxPoints must be at least 2, or this divides by zero; a total of 10240 with maxPoints 5
        // gives targets at 2560, 5120 and 7680.
        long unitDuration = totalDuration / (maxPoints - 1);
        long duration = 0;
        int currentIndex = 1;
        int currentIndex2 = 2;
        int sourceIndex = 1;
        for (int i = 1; i < maxPoints - 1; i++) {
            duration += unitDuration;
            // Advances until lengths[sourceIndex] reaches the target, so the target lies between
            // point sourceIndex - 1 and point sourceIndex; currentIndex2 stays at twice
            // currentIndex as the x offset of that point.
            while ((this.curve.lengths[sourceIndex] < duration) && (currentIndex < pointCount)) {
                sourceIndex++;
                currentIndex++;
                currentIndex2 += 2;
            }

            if (currentIndex < pointCount) {
                long elapsed = duration - this.curve.lengths[sourceIndex - 1];
                long segmentDuration = this.curve.lengths[sourceIndex] - this.curve.lengths[sourceIndex - 1];
                if (segmentDuration == 0) {
                    return false;
                }
                // ratio is the fraction of the segment covered, in 1/1024 units as the 1024 -
                // ratio step shows; covering 256 of a 1024-long segment gives 256, so the node
                // sits a quarter of the way from start to end.
                long ratio = CurveMath.ratioFixed(elapsed, segmentDuration);
                long inverseRatio = 1024 - ratio;
                Node2 newNode = new Node2();
                newNode.index = currentIndex;
                newNode.prev = firstNode;
                firstNode.next = newNode;
                long startX = this.curve.points[currentIndex2 - 2];
                long startY = this.curve.points[currentIndex2 - 1];
                long endX = this.curve.points[currentIndex2];
                long endY = this.curve.points[currentIndex2 + 1];
                newNode.x = (int) ((endX * ratio + startX * inverseRatio) >> 10);
                newNode.y = (int) ((endY * ratio + startY * inverseRatio) >> 10);
                this.nodes.add(newNode);
            }
        }

        // The last node copies the final point directly instead of interpolating, so rounding
        // cannot move the stroke end.
        Node2 lastNode = new Node2();
        lastNode.index = pointCount - 1;
        lastNode.prev = firstNode;
        firstNode.next = lastNode;
        lastNode.x = this.curve.points[(pointCount - 1) * 2];
        lastNode.y = this.curve.points[(pointCount - 1) * 2 + 1];
        this.nodes.add(lastNode);
        return true;
    }

    /**
     * Inserts shape so that hints stays sorted by ascending order. A new shape goes after any
     * existing shapes of equal order, so equal orders keep insertion order. Always returns true.
     */
    boolean addHint(Shape shape) {
        boolean result = true;
        int i = 0;
        boolean found = false;

        while (!found) {
            if (i >= this.hints.size()) {
                this.hints.add(shape);
                found = true;
            } else if (this.hints.get(i).order > shape.order) {
                this.hints.add(i, shape);
                found = true;
            } else {
                i += 1;
            }
        }
        return result;
    }

    /**
     * Appends a point to the curve and a matching node at the end of the chain. The curve's point
     * and length arrays are grown by one, the bounds are widened, and the new cumulative length is
     * the previous total plus the new segment's distance. The new node is linked after the current
     * last node with the same segment length on both sides. Returns false and changes nothing when
     * either curve array is null; otherwise the curve must already hold at least one point.
     */
    boolean appendPoint(int x, int y) {
        boolean success = false;
        if (this.curve.points != null && this.curve.lengths != null) {
            success = true;
            int[] newCurve = new int[(this.curve.pointCount + 1) * 2];
            long[] newTimes = new long[this.curve.pointCount + 1];
            System.arraycopy(this.curve.points, 0, newCurve, 0, this.curve.pointCount * 2);
            newCurve[this.curve.pointCount * 2] = x;
            newCurve[this.curve.pointCount * 2 + 1] = y;
            this.curve.bounds.include(x, y);
            System.arraycopy(this.curve.lengths, 0, newTimes, 0, this.curve.pointCount);
            // The old total is read before pointCount grows, because afterwards pointCount - 1
            // would index the new slot.
            long lastTime = this.curve.lengths[this.curve.pointCount - 1];
            this.curve.pointCount += 1;
            this.curve.points = newCurve;
            // Measured only after points is swapped in, because the new point exists only in
            // newCurve.
            long segmentDistance = CurveMath.scaledDistance(newCurve, this.curve.pointCount - 2, this.curve.pointCount - 1);
            newTimes[this.curve.pointCount - 1] = lastTime + segmentDistance;
            this.curve.lengths = newTimes;
        }

        if (!success) {
            return false;
        } else {
            Node2 node = new Node2();
            this.nodes.add(node);
            int newCount = this.nodes.size();
            node.setPoint(this.curve, this.curve.pointCount - 1);
            // The node before the one just added; Math.max keeps the index from going negative
            // when the list was empty before this call.
            Node2 previousNode = this.nodes.get(Math.max(newCount - 2, 0));
            previousNode.next = node;
            node.prev = previousNode;
            long segmentDistance = this.curve.lengthBetween(this.curve.pointCount - 2, this.curve.pointCount - 1);
            node.prevLength = segmentDistance;
            previousNode.nextLength = segmentDistance;
            node.position = previousNode.position + segmentDistance;
            return true;
        }
    }

    /**
     * Solves a least-squares fit that maps each anchor point to the node at the same position,
     * through a 2x2 matrix with no translation. It then measures how far the nodes sit from their
     * fitted positions. The return value is the root-mean-square error in 1024ths, and out[0] gets
     * how far the fitted polygon's area strays from the curve's area, where 0 means equal. Returns
     * -1 when the counts differ or the normal equations are degenerate; the fitted points are
     * written into each node's fitX/fitY.
     */
    long fitError(Anchor anchor, long[] out) {
        Curve curve2 = anchor.curve;
        int segmentCount = curve2.pointCount;
        int nodeGapCount = this.getNodeCount() - 1;
        // The anchor needs exactly one point per node except the last, since the last node is
        // paired with nothing in the sums.
        if (nodeGapCount != segmentCount) {
            return -1;
        }

        long sumXX = 0;
        long sumXY = 0;
        long sumYY = 0;
        long sumXAx = 0;
        long sumXAy = 0;
        long sumYBx = 0;
        long sumYBy = 0;
        int readIndex = 0;

        for (int i = 0; i < nodeGapCount; i++) {
            Node2 node = this.getNode(i);
            long pointX = curve2.points[readIndex];
            long pointY = curve2.points[readIndex + 1];
            long nodeX = node.x;
            long nodeY = node.y;
            sumXX += pointX * pointX;
            sumXY += pointX * pointY;
            sumYY += pointY * pointY;
            sumXAx += pointX * nodeX;
            sumXAy += pointY * nodeX;
            sumYBx += pointX * nodeY;
            sumYBy += pointY * nodeY;
            readIndex += 2;
        }

        // Averages, not raw sums, keep the later 1024-scaled ratios smaller; integer division
        // drops remainders.
        long avgXX = sumXX / segmentCount;
        long avgXY = sumXY / segmentCount;
        long avgYY = sumYY / segmentCount;
        long avgXAx = sumXAx / segmentCount;
        long avgXAy = sumXAy / segmentCount;
        long avgYBx = sumYBx / segmentCount;
        long avgYBy = sumYBy / segmentCount;
        long finalAx = 0;
        long finalAy = 0;
        long finalBx = 0;
        long finalBy = 0;

        // When the cross term averages to zero the two axes separate and each coefficient is one
        // ratio; any other zero average cannot be solved and returns -1.
        if (avgXX == 0 || avgYY == 0 || avgXY == 0) {
            if (avgXY != 0) {
                return -1;
            }

            if (avgXX == 0 || avgYY == 0) {
                return -1;
            }

            finalAx = CurveMath.ratioFixed(avgXAx, avgXX);
            finalAy = CurveMath.ratioFixed(avgXAy, avgYY);
            finalBx = CurveMath.ratioFixed(avgYBx, avgXX);
            finalBy = CurveMath.ratioFixed(avgYBy, avgYY);
        } else {
            // General case: both normal equations are divided by their cross term and subtracted,
            // which leaves one unknown each; a zero in either difference means no unique solution.
            long denom = CurveMath.ratioFixed(avgXX, avgXY) - CurveMath.ratioFixed(avgXY, avgYY);
            long denomY = CurveMath.ratioFixed(avgYY, avgXY) - CurveMath.ratioFixed(avgXY, avgXX);
            if (denom == 0L || denomY == 0L) {
                return -1;
            }

            long tempX = CurveMath.ratioFixed(avgXAx, avgXY);
            long tempY = CurveMath.ratioFixed(avgXAy, avgYY);
            long tempZ = CurveMath.ratioFixed(avgXAy, avgXY) - CurveMath.ratioFixed(avgXAx, avgXX);
            long offsetX = CurveMath.ratioFixed(avgYBx, avgXY) - CurveMath.ratioFixed(avgYBy, avgYY);
            long offsetY = CurveMath.ratioFixed(avgYBy, avgXY) - CurveMath.ratioFixed(avgYBx, avgXX);
            finalAx = CurveMath.ratioFixed(tempX - tempY, denom);
            finalAy = CurveMath.ratioFixed(tempZ, denomY);
            finalBx = CurveMath.ratioFixed(offsetX, denom);
            finalBy = CurveMath.ratioFixed(offsetY, denomY);
        }

        this.coefficients[0] = finalAx;
        this.coefficients[1] = finalAy;
        this.coefficients[2] = finalBx;
        this.coefficients[3] = finalBy;
        long totalError = 0;
        readIndex = 0;

        for (int i = 0; i < nodeGapCount; ++i) {
            Node2 node = this.getNode(i);
            long curveX = curve2.points[readIndex];
            long curveY = curve2.points[readIndex + 1];
            long nodeX = node.x;
            long nodeY = node.y;
            // Coefficients are in 1024ths, so the products are shifted down by 10 to give fitted
            // coordinates in point units.
            long fittedX = (finalAy * curveY) + (finalAx * curveX);
            long fittedY = (curveY * finalBy) + (curveX * finalBx);
            fittedX >>= 10;
            fittedY >>= 10;
            node.fitX = (int) fittedX;
            node.fitY = (int) fittedY;
            long errorX = nodeX - fittedX;
            long errorY = nodeY - fittedY;
            totalError += (errorY * errorY) + (errorX * errorX);
            readIndex += 2;
        }

        // The last node gets no fit of its own and takes the first node's fitted point, which
        // closes the polygon used for the area below.
        Node2 lastNode = this.getNode(this.getNodeCount() - 1);
        Node2 firstNode = this.getNode(0);
        lastNode.fitX = firstNode.fitX;
        lastNode.fitY = firstNode.fitY;
        long meanError = totalError / segmentCount;
        // Below the limit, meanError is scaled by 1024 before the root and the root by 32 more, so
        // both branches come out in 1024ths: meanError 100 becomes 102400, its root 320, then 320
        // << 5 = 10240, which is 10 * 1024.
        boolean maxError = meanError < 0x7FFFFFFF;
        if (maxError) {
            meanError <<= 10;
        }

        long rootError = (long) Math.sqrt(meanError);
        rootError = maxError ? rootError << 5 : rootError << 10;
        int nodeCount = this.getNodeCount();
        int centerX = this.curve.bounds.centerX();
        int centerY = this.curve.bounds.centerY();
        Node2 prevNode = this.getNode(nodeCount - 1);
        long enclosedArea = 0;

        // area enclosed by the fitted points, measured from the curve's center
        for (int i = 0; i < nodeCount; i++) {
            Node2 node = this.getNode(i);
            int prevX = prevNode.fitX;
            int prevY = prevNode.fitY;
            enclosedArea += Math.abs(CurveMath.crossProduct(centerX, centerY, prevX, prevY, prevX, prevY, node.fitX, node.fitY));
            prevNode = node;
        }

        // Half the summed terms, in 1024ths of the curve's area, is compared with 1024; if they
        // match, out[0] is 0. normalize keeps curve.area at least 1, so the divisor is never zero
        // there.
        out[0] = ((enclosedArea >> 1) << 10) / this.curve.area;
        out[0] = Math.abs(1024L - out[0]);
        return rootError;
    }

    /**
     * Closes a stroke whose start and end nearly meet. Among the first and last windowSize points
     * it looks for the pair lying closest together, cuts away the points before the first and
     * after the second, and snaps the last node onto the first. Returns false when the stroke is
     * too short, the best pair is too far apart, or a cut fails.
     */
    boolean trimEnds() {
        boolean success = false;
        int totalPoints = this.curve.pointCount;

        if (totalPoints >= 3) {
            int preferredWindowSize = totalPoints / 3;
            // Each window covers a third of the points, capped at 16; 30 points give windows of
            // 10.
            int windowSize = preferredWindowSize > 16 ? 16 : preferredWindowSize;
            long minDistance = 9223372036854775807L;
            int foundStartIndex = -1;
            int foundEndIndex = -1;

            for (int i = 0; i < windowSize; i++) {
                for (int j = totalPoints - 1; j >= totalPoints - windowSize; j -= 1) {
                    int pi = i * 2;
                    int pj = j * 2;
                    long diffX = Math.abs(this.curve.points[pj] - this.curve.points[pi]);
                    long diffY = Math.abs(this.curve.points[pj + 1] - this.curve.points[pi + 1]);
                    // Cheap distance estimate: the larger of max(|dx|, |dy|) and two thirds of
                    // |dx| + |dy|. For dx 30 and dy 30 that is max(30, 40) = 40.
                    long buffer = 2 * (diffX + diffY) / 3;
                    long distance = Math.max(Math.max(diffX, diffY), buffer);
                    long timeX = this.curve.lengths[this.curve.pointCount - 1] >> 10;
                    long timeY = this.curve.lengths[j] - this.curve.lengths[i];
                    // A pair whose stretch of stroke between them covers less than three quarters
                    // of the total length is scaled up by 1024, so it only wins when nothing
                    // spanning most of the stroke exists.
                    if (timeY >> 10 < (timeX >> 2) + (timeX >> 1)) {
                        distance <<= 10;
                    }

                    if (minDistance > distance) {
                        minDistance = distance;
                        foundStartIndex = i;
                        foundEndIndex = j;
                    }
                }
            }

            int length = this.curve.size();
            // The best pair must lie within four times settings.closeDistance, otherwise the
            // stroke is not treated as closed.
            if (minDistance > (long) this.settings.closeDistance << 2) {
                return false;
            } else {
                // ratio relates the gap to the curve size in 1/128 units; a gap of 5 on a size of
                // 64 gives 5 * 128 / 64 = 10.
                long ratio = (minDistance << 7) / length;
                if (foundStartIndex != -1 && foundEndIndex != -1) {
                    if (minDistance <= 10 || ratio <= 30) {
                        Node2 firstNode = this.getNode(0);
                        Node2 lastNode = this.getNode(this.getNodeCount() - 1);
                        if (foundStartIndex > firstNode.index && !this.insertSplit(foundStartIndex, true)) {
                            return false;
                        } else if (foundEndIndex < lastNode.index && !this.insertSplit(foundEndIndex - foundStartIndex, false)) {
                            return false;
                        } else {
                            firstNode = this.getNode(0);
                            lastNode = this.getNode(this.getNodeCount() - 1);
                            // Nodes are read again because both cuts replace the list's ends, and
                            // the last node then takes the first node's coordinates to close the
                            // shape.
                            lastNode.x = firstNode.x;
                            lastNode.y = firstNode.y;
                            this.fitted = true;
                            success = true;
                            return success;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Decides whether the fitted stroke looks like a closed shape and, if so, closes it through
     * trimEnds. It intersects the line through the first two nodes with the line through the last
     * two, and then judges the angle between the two end directions and where the lines cross.
     * Needs at least four nodes, and fewer than 32 entries in indices.
     */
    boolean validateCurve() {
        long[] intersection0 = new long[2];
        int[] intersection1 = new int[2];
        if (this.pointCount >= 32) {
            return false;
        } else {
            int padding = this.settings.padding;
            int segmentCount = this.getNodeCount();
            if (segmentCount < 4) {
                return false;
            } else {
                int pointCount = this.curve.pointCount;
                Node2 secondNode = this.getNode(1);
                Node2 startNode = this.getNode(0);
                long startLength = this.segmentLength(0);
                int preStartIndex = segmentCount - 2;
                Node2 preEndNode = this.getNode(preStartIndex);
                Node2 endNode = this.getNode(segmentCount - 1);
                long endLength = this.segmentLength(preStartIndex);
                if ((secondNode != null) && (startNode != null) && (preEndNode != null) && (endNode != null)) {
                    // The first line runs from the second node to the first and the second from
                    // the next-to-last node to the last, so a parameter of 1024 falls on the
                    // stroke's start and end points respectively.
                    if (!intersect(intersection0, intersection1, secondNode.x, secondNode.y, startNode.x, startNode.y, preEndNode.x, preEndNode.y,
                            endNode.x, endNode.y, false)) {
                        return false;
                    } else {
                        // Dot product of the two end directions, divided by the product of the end
                        // segment lengths, gives their angle cosine in 1024ths; each length is
                        // shifted down by 5 first to keep the product small.
                        long angleProduct = (long) ((endNode.y - preEndNode.y) * (startNode.y - secondNode.y) + (endNode.x - preEndNode.x) * (startNode.x - secondNode.x)) << 10;
                        long distanceProduct = (startLength >> 5) * (endLength >> 5);
                        long expectedAngle = distanceProduct == 0 ? 0 : CurveMath.ratioFixed(angleProduct, distanceProduct);
                        // Only values above -990 are checked further; nearly opposite ends (cosine
                        // near -1024) go straight to trimEnds.
                        if (expectedAngle > -990) {
                            if (intersection0[0] >= 0 && intersection0[1] >= 0) {
                                // Roughly perpendicular ends (cosine within ±256, about ±0.25) are
                                // rejected when the squared end gap exceeds a quarter of the
                                // squared curve size, with the ratio in 1024ths.
                                if (expectedAngle > -256 && expectedAngle < 256) {
                                    long endGapDistance = CurveMath.squaredDistance(startNode, endNode);
                                    int curveLength = this.curve.size();
                                    long maxGap = (long) (curveLength * curveLength);
                                    maxGap = CurveMath.ratioFixed(endGapDistance, maxGap == 0 ? 1L : maxGap);
                                    if (maxGap > 256) {
                                        return false;
                                    }
                                } else if (intersection0[0] <= 1374 && intersection0[0] >= 600 && intersection0[1] <= 1374 && intersection0[1] >= 600) {
                                    return this.trimEnds();
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        }

                        return this.trimEnds();
                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Builds an independent fitter with its own nodes, curve arrays and bounds, and the same
     * settings object. hints are not carried over and scratch is new, so only node and curve state
     * moves across. A null node or null bounds throws a NullPointerException through throw null.
     */
    CurveFitter copy() {
        CurveFitter copy = new CurveFitter();
        copy.settings = this.settings;
        copy.flags = this.flags;
        copy.count = this.count;
        copy.tag = this.tag;
        copy.errorLimit = this.errorLimit;
        copy.tolerance = this.tolerance;
        copy.smoothness = this.smoothness;
        copy.signedArea = this.signedArea;
        copy.pointCount = this.pointCount;

        // Only the live prefix of indices is copied; the new fitter's remaining slots stay zero.
        for (int i = 0; i < this.pointCount; ++i) {
            copy.indices[i] = this.indices[i];
        }

        int nodeCount = this.getNodeCount();
        Node2 previousNode = null;

        // Each node is copied with copyFrom and then relinked, so prev points into the copy and
        // every next except the last one's is set to the following copy.
        for (int i = 0; i < nodeCount; i++) {
            Node2 node = this.nodes.get(i);
            if (node == null) {
                throw null;
            }
            Node2 copiedNode = new Node2();
            copiedNode.copyFrom(node);
            copiedNode.prev = previousNode;
            if (previousNode != null) {
                previousNode.next = copiedNode;
            }
            copy.nodes.add(copiedNode);
            previousNode = copiedNode;
        }

        // The copied curve starts empty; arrays, area and bounds are filled only when the source
        // curve has points.
        if (this.curve != null) {
            Curve copiedCurve = new Curve();
            copiedCurve.pointCount = 0;
            copiedCurve.points = null;
            copiedCurve.lengths = null;
            Bounds bounds = copiedCurve.bounds;
            bounds.minX = 0;
            bounds.minY = 0;
            bounds.maxX = 0;
            bounds.maxY = 0;
            if (this.curve.pointCount != 0) {
                copiedCurve.points = new int[this.curve.pointCount * 2];
                copiedCurve.lengths = new long[this.curve.pointCount];
                System.arraycopy(this.curve.points, 0, copiedCurve.points, 0, this.curve.pointCount * 2);
                System.arraycopy(this.curve.lengths, 0, copiedCurve.lengths, 0, this.curve.pointCount);
                copiedCurve.pointCount = this.curve.pointCount;
                copiedCurve.area = this.curve.area;
                Bounds copiedBounds = copiedCurve.bounds;
                Bounds curveBounds = this.curve.bounds;
                if (copiedBounds == null) {
                    throw null;
                } else {
                    copiedBounds.minX = curveBounds.minX;
                    copiedBounds.minY = curveBounds.minY;
                    copiedBounds.maxX = curveBounds.maxX;
                    copiedBounds.maxY = curveBounds.maxY;
                }
            }

            copy.curve = copiedCurve;
        }

        copy.scale = this.scale;
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.fitted = this.fitted;
        copy.closed = this.closed;
        copy.flipped = this.flipped;
        copy.mirrored = this.mirrored;
        return copy;
    }

    /**
     * Maps node points and fitted points from the normalized frame back to stroke coordinates:
     * each is multiplied by scale, shifted down by 10, and offset. The transform fields are then
     * reset.
     */
    void applyTransform() {
        for (int i = 0; i < this.getNodeCount(); ++i) {
            Node2 node = this.getNode(i);
            long scaledX = node.x * this.scale >> 10;
            scaledX += this.offsetX;
            long scaledY = node.y * this.scale >> 10;
            scaledY += this.offsetY;
            node.x = (int) scaledX;
            node.y = (int) scaledY;
            node.fitX = (int) (node.fitX * this.scale >> 10) + this.offsetX;
            node.fitY = (int) (node.fitY * this.scale >> 10) + this.offsetY;
        }

        this.scale = 1L;
        this.offsetX = 0;
        this.offsetY = 0;
    }

    /**
     * Places nodes between start and end by recursive splitting. A span simple and short enough
     * links start straight to end. Otherwise a span is split once at findSplit's point when that
     * split is inside the span and cheap enough, and in every other case it is halved at the
     * middle index with both halves handled recursively. New nodes are appended in stroke order,
     * so the caller must add end to the list after this returns. Returns false when the curve
     * reports a negative complexity.
     */
    boolean subdivide(Node2 start, Node2 end) {
        double[] areaOut = new double[]{0.0};
        Settings2 settings = this.settings;
        int curveLimit = settings.complexityLimit;
        int areaLimit = settings.splitLimit;
        int curveComplexity = this.curve.complexity(start.index, end.index, areaOut);
        long area = (long) (areaOut[0] * 1024);
        long areaLength = this.curve.lengthBetween(start.index, end.index);
        // The span's length is divided by the curve's lastLength plus one, so the divisor is never
        // zero when lastLength is 0.
        long curvedArea = areaLength / ((long) this.curve.lastLength + 1L);
        if (curveComplexity < 0) {
            return false;
        } else if (curveComplexity < curveLimit && curvedArea < 1500) {
            start.next = end;
            start.nextComplexity = curveComplexity;
            start.nextLength = area;
            end.prev = start;
            end.prevComplexity = curveComplexity;
            end.prevLength = area;
            return true;
        } else {
            Node2 node = new Node2();
            // scratch is read right away because the recursive calls below overwrite it.
            int splitIndex = this.findSplit(start.index, end.index, this.scratch);
            int leftCost = this.scratch.cost;
            int leftComplexity = this.scratch.leftLength;
            int rightComplexity = this.scratch.rightLength;
            long leftArea = (long) (this.scratch.tangentA * 1024);
            long rightArea = (long) (this.scratch.tangentB * 1024);
            long separationDistance = (long) (this.scratch.deviation * 1024);
            boolean isInsideRange = (splitIndex > start.index) && (splitIndex < end.index);
            // The single split is taken only when its cost plus both sides' measured lengths stay
            // under settings.splitLimit.
            if (isInsideRange && ((leftCost + leftComplexity + rightComplexity) < areaLimit)) {
                node.setPoint(this.curve, splitIndex);
                node.cost = leftCost;
                node.angle = separationDistance;
                start.next = node;
                start.nextComplexity = leftComplexity;
                start.nextLength = leftArea;
                node.prev = start;
                node.prevComplexity = leftComplexity;
                node.prevLength = leftArea;
                node.next = end;
                node.nextComplexity = rightComplexity;
                node.nextLength = rightArea;
                end.prev = node;
                end.prevComplexity = rightComplexity;
                end.prevLength = rightArea;
                this.nodes.add(node);
            } else {
                // Shift binds more loosely than plus, so this is (start + end) / 2: indices 10 and
                // 20 give 15.
                int midIndex = start.index + end.index >> 1;
                node.setPoint(this.curve, midIndex);
                node.cost = -1;
                // The left half is handled before node is appended, so its inner nodes land in the
                // list ahead of node, and the right half's land after it.
                if (!this.subdivide(start, node)) {
                    return false;
                }
                this.nodes.add(node);
                if (!this.subdivide(node, end)) {
                    this.nodes.remove(node);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Builds nodes for the whole curve and scores the result. The start and end nodes are seeded,
     * then subdivide fills in between. Each inner node is moved to its best split between its
     * neighbours, or removed and the pass restarted when it scores too low. On curves of size 32
     * or more, segments that are short for their size are merged away. Finally every inner corner
     * is scored, and the root-mean-square of the scores becomes tolerance while the summed
     * bluntness becomes smoothness.
     */
    boolean fitCurve() {
        int pointCount = this.curve.pointCount;
        // An empty curve sets errorLimit to 100 and fails; a single point produces one node and
        // succeeds.
        if (pointCount < 1) {
            this.errorLimit = 100;
            return false;
        }

        Node2 startNode = new Node2();
        startNode.setPoint(this.curve, 0);
        this.nodes.add(startNode);
        if (pointCount == 1) {
            return true;
        }

        Node2 endNode = new Node2();
        endNode.setPoint(this.curve, this.curve.pointCount - 1);
        // With exactly two points there is nothing to split, so the one segment takes its length
        // from the second cumulative length.
        if (pointCount > 2) {
            if (!this.subdivide(startNode, endNode)) {
                return false;
            }
        } else {
            long length = this.curve.lengths[1];
            startNode.next = endNode;
            startNode.nextComplexity = 0;
            startNode.nextLength = length;
            endNode.prev = startNode;
            endNode.prevComplexity = 0;
            endNode.prevLength = length;
        }

        this.nodes.add(endNode);
        // With only the two end nodes there are no corners to refine or score.
        if (this.nodes.size() <= 2) {
            return true;
        }

        // each removal restarts the refinement pass from the first inner node
        refine:
        while (true) {
            // The inner loop visits every node except the two ends; index is increased before use,
            // so the first node visited is at list position 1.
            int index = 0;
            while (index < this.nodes.size() - 2) {
                index++;
                Node2 splitNode = this.nodes.get(index);
                Node2 leftNode = splitNode.prev;
                Node2 rightNode = splitNode.next;
                // The node is first moved to the best split between its current neighbours, so the
                // scores below describe the moved position.
                int splitIndex = this.findSplit(leftNode.index, rightNode.index, this.scratch);
                long splitAngle = (long) (this.scratch.deviation * 1024);
                if (splitIndex > leftNode.index && splitIndex < rightNode.index) {
                    splitNode.setPoint(this.curve, splitIndex);
                }

                // When the weight returned by complexity exceeds 1024 (1.0), the complexity is
                // scaled by 256 over the whole weight: complexity 10 with weight 2.0 gives (10 <<
                // 8) / 2 = 1280.
                int curveComplexity = this.curve.complexity(leftNode.index, rightNode.index, this.scratch.weights);
                long complexity = (long) (this.scratch.weights[0] * 1024);
                if (complexity > 1024) {
                    curveComplexity = (int) (((long) curveComplexity << 8) / (complexity >> 10));
                }

                this.curve.measure(leftNode.index, splitNode.index);
                long leftCost = CurveMath.toFixed(this.curve.lastExtent);

                this.curve.measure(splitNode.index, rightNode.index);
                long rightCost = CurveMath.toFixed(this.curve.lastExtent);

                this.curve.measure(leftNode.index, rightNode.index);
                long curveLength = CurveMath.toFixed(this.curve.lastExtent);

                // curveRatio falls as the larger side's extent grows relative to the whole span,
                // floored at 5: left 30, right 50, whole 100 gives 12 - 5 = 7.
                long curveRatio = 5;
                if (curveLength > 0 && leftCost >= 0 && rightCost >= 0) {
                    curveRatio = Math.max(12 - Math.max(leftCost, rightCost) * 10 / curveLength, 5);
                }

                if (curveComplexity < 0) {
                    this.removeNode(splitNode);
                    continue refine;
                }

                int minCurveRatio = (int) CurveMath.interpolate(5, 12, 6, 10, this.settings.splitLimit);
                // A node whose combined score stays below the limit derived from splitLimit is
                // removed; the removal relinks its neighbours, which is why the pass starts over.
                if ((curveComplexity + curveRatio - 12) / 2 < minCurveRatio) {
                    this.removeNode(splitNode);
                    continue refine;
                }

                // Surviving nodes store their score and the split angle, and both neighbouring
                // segments are re-measured so that the links and lengths match the node's new
                // position.
                if ((splitIndex > leftNode.index) && (splitIndex < rightNode.index)) {
                    splitNode.setPoint(this.curve, splitIndex);
                    splitNode.cost = curveComplexity;
                    splitNode.angle = splitAngle;
                    int leftLength = (int) this.curve.measure(leftNode.index, splitNode.index);
                    long leftDistance = CurveMath.toFixed(this.curve.lastLength);
                    int rightLength = (int) this.curve.measure(splitNode.index, rightNode.index);
                    long rightDistance = CurveMath.toFixed(this.curve.lastLength);
                    leftNode.next = splitNode;
                    leftNode.nextComplexity = leftLength;
                    leftNode.nextLength = leftDistance;
                    splitNode.prev = leftNode;
                    splitNode.prevComplexity = leftLength;
                    splitNode.prevLength = leftDistance;
                    splitNode.next = rightNode;
                    splitNode.nextComplexity = rightLength;
                    splitNode.nextLength = rightDistance;
                    rightNode.prev = splitNode;
                    rightNode.prevComplexity = rightLength;
                    rightNode.prevLength = rightDistance;
                }
            }

            // The outer loop repeats only through continue refine; once a full pass removes
            // nothing, control reaches the merge and scoring steps below, and both of them return.
            int curveSize = this.curve.size();
            if (curveSize >= 32) {
                // merge segments that are too short relative to the curve size
                merge:
                while (true) {
                    int nodeCount = this.nodes.size();
                    if (nodeCount < 3) {
                        break;
                    }

                    int i = 0;
                    while (i < nodeCount - 1) {
                        Node2 midNode = this.nodes.get(i);
                        long diffPrevious = midNode.nextLength;
                        if (diffPrevious == 0) {
                            Node2 nextNode = this.nodes.get(i + 1);
                            if (nextNode != null) {
                                diffPrevious = Node2.distance(nextNode, midNode);
                            }
                        }

                        // A segment counts as short when its length is non-zero, at most 15000,
                        // and below settings.minSegmentLength once divided by the curve size.
                        if (diffPrevious <= 15000 && diffPrevious != 0 && diffPrevious / curveSize < this.settings.minSegmentLength) {
                            // A short last segment drops the end node, a short first segment drops
                            // the start node, and every change rescans the list from the front.
                            if (i == nodeCount - 2) {
                                this.removeNodeAt(nodeCount - 1);
                                continue merge;
                            }

                            // For an inner short segment, the node at its start is removed and the
                            // node at its end moves to the best split between the remaining outer
                            // neighbours, with both new segments relinked from scratch.
                            if (i != 0) {
                                Node2 previousNode = midNode.prev;
                                Node2 nextNode = midNode.next;
                                Node2 farNode = nextNode.next;
                                int splitIndex = this.findSplit(previousNode.index, farNode.index, this.scratch);
                                int splitCost = this.scratch.cost;
                                int leftLength = this.scratch.leftLength;
                                int rightLength = this.scratch.rightLength;
                                long splitPreviousAngle = (long) (this.scratch.tangentA * 1024);
                                long splitNextAngle = (long) (this.scratch.tangentB * 1024);
                                long splitDeviation = (long) (this.scratch.deviation * 1024);
                                // The list removal and the relinking below happen only when the
                                // split falls within the outer span.
                                if (splitIndex >= previousNode.index && splitIndex <= farNode.index) {
                                    this.nodes.remove(i);
                                    nextNode.setPoint(this.curve, splitIndex);
                                    nextNode.cost = splitCost;
                                    nextNode.angle = splitDeviation;
                                    previousNode.next = nextNode;
                                    previousNode.nextComplexity = leftLength;
                                    previousNode.nextLength = splitPreviousAngle;
                                    nextNode.prev = previousNode;
                                    nextNode.prevComplexity = leftLength;
                                    nextNode.prevLength = splitPreviousAngle;
                                    nextNode.next = farNode;
                                    nextNode.nextComplexity = rightLength;
                                    nextNode.nextLength = splitNextAngle;
                                    farNode.prev = nextNode;
                                    farNode.prevComplexity = rightLength;
                                    farNode.prevLength = splitNextAngle;
                                }
                                continue merge;
                            }

                            this.removeNodeAt(0);
                            continue merge;
                        }

                        i++;
                    }
                    break;
                }
            }

            // If merging left only the end nodes, tolerance is the roughness of the single segment
            // and smoothness is 0.
            int nodeCount = this.nodes.size();
            if (nodeCount <= 2) {
                Node2 firstNode = this.nodes.get(0);
                Node2 lastNode = this.nodes.get(1);
                this.tolerance = this.curve.roughness(firstNode.index, lastNode.index);
                this.smoothness = 0;
                return true;
            }

            Node2 prevNode = this.nodes.get(0);
            Node2 cornerNode = this.nodes.get(1);
            int sumSquares = 0;
            int sumSmoothness = 0;
            int rightCost = 0;

            // prevNode, cornerNode and nextNode slide along the list together, so each inner node
            // is scored against its current neighbours.
            for (int cornerPosition = 1; cornerPosition < nodeCount - 1; cornerPosition++) {
                Node2 nextNode = this.nodes.get(cornerPosition + 1);
                // The corner's angle comes from areaRatio over the two neighbours, with the
                // segment lengths shifted down by 10 as arm lengths; pruneTo later chooses nodes
                // by this value.
                cornerNode.angle = (long) (CurveMath.areaRatio(this.curve.points, prevNode.index * 2, cornerNode.index * 2, nextNode.index * 2,
                        cornerNode.prevLength >> 10, cornerNode.nextLength >> 10) * 1024);
                int startIndex = prevNode.index;
                int cornerIndex = cornerNode.index;
                int endIndex = nextNode.index;

                // how much the stroke tip around the corner bends
                int tipSpan = Math.min(cornerIndex - startIndex, endIndex - cornerIndex);
                // The tip is sampled over up to three point pairs on each side, and never past
                // either neighbour node.
                if (tipSpan > 3) {
                    tipSpan = 3;
                }
                int tipCost;
                if (tipSpan == 0) {
                    tipCost = -1;
                } else {
                    int before = cornerIndex - tipSpan;
                    if (before < 0) {
                        before = 0;
                        tipSpan = cornerIndex;
                    }
                    int after = cornerIndex + tipSpan;
                    int tipLast = this.curve.pointCount - 1;
                    if (after > tipLast) {
                        tipSpan = tipLast - cornerIndex;
                        before = cornerIndex - tipSpan;
                        after = tipLast;
                    }
                    int beforeOffset = before * 2;
                    int cornerOffset = cornerIndex * 2;
                    int afterOffset = after * 2;
                    double tipAngle = 0.0;
                    for (int step = 0; step < tipSpan; step++) {
                        long span = (this.curve.lengths[cornerIndex] - this.curve.lengths[before]) >> 10;
                        tipAngle -= CurveMath.areaRatio(this.curve.points, beforeOffset, cornerOffset, afterOffset, span, span);
                        beforeOffset += 2;
                        afterOffset -= 2;
                        before++;
                        after--;
                    }
                    double meanAngle = tipAngle / tipSpan;
                    double sharpExcess;
                    double bluntExcess;
                    // The mean bend is split around 0.6: a mean of 0.85 gives sharpExcess 0.25 and
                    // tipCost 4, and a mean of 0.4 gives bluntExcess 0.2, stored as 51 in
                    // scratch.leftLength.
                    if (meanAngle > 0.6) {
                        sharpExcess = meanAngle - 0.6;
                        bluntExcess = 0.0;
                    } else {
                        bluntExcess = 0.6 - meanAngle;
                        sharpExcess = 0.0;
                    }
                    this.scratch.leftLength = (int) (bluntExcess * 256);
                    tipCost = (int) (16 * sharpExcess);
                }

                // bluntness is read back from scratch.leftLength, which is where the tip step
                // stored it.
                cornerNode.cost += tipCost;
                int bluntness = this.scratch.leftLength;
                // The roughness of the segment after each corner is carried over as the segment
                // before the next corner, so only the first corner fetches its left roughness
                // here.
                if (cornerPosition == 1) {
                    rightCost = this.curve.roughness(prevNode.index, cornerNode.index);
                }

                int nextRoughness = this.curve.roughness(cornerNode.index, nextNode.index);
                int leftCost = (int) (rightCost * CurveMath.interpolate(25, 50, 66, 100, (int) (this.curve.lengthBetween(prevNode.index, cornerNode.index) >> 10))) / 100;
                rightCost = (int) (nextRoughness * CurveMath.interpolate(25, 50, 66, 100, (int) (this.curve.lengthBetween(cornerNode.index, nextNode.index) >> 10))) / 100;

                // sharpness sampled at growing distances around the corner
                int[] samples = new int[]{2000, 2000, 2000};
                int lastPoint = this.curve.pointCount - 1;
                int midRef2 = cornerIndex * 2;
                long pivotDistance = this.curve.lengths[cornerIndex] - this.curve.lengths[startIndex];
                long rightDistance2 = this.curve.lengths[endIndex] - this.curve.lengths[cornerIndex];
                int orientation = CurveMath.orientation(this.curve.points, startIndex * 2, midRef2, endIndex * 2);
                if (Math.abs(orientation) == 1) {
                    orientation *= 2;
                }

                int halfDistance = Math.min(cornerIndex - startIndex, endIndex - cornerIndex);
                int nodeCost;
                if (halfDistance != 0) {
                    int upBefore = cornerIndex - 1;
                    int downAfter = cornerIndex + 1;
                    int upAngle = upBefore * 2;
                    int downBeforeAngle = downAfter * 2;
                    // Sample arms grow by one point each step, or by two when the shorter side
                    // holds 10 or more points.
                    int nextDistance = halfDistance < 10 ? 1 : 2;
                    int reverseSign = 0;
                    int sampleIndex = 0;

                    while (sampleIndex < 3 && upAngle >= 0 && downBeforeAngle <= lastPoint * 2 && upBefore >= 0 && downAfter <= lastPoint) {
                        long beforeLength = this.curve.lengths[cornerIndex] - this.curve.lengths[upBefore];
                        long afterLength = this.curve.lengths[downAfter] - this.curve.lengths[cornerIndex];
                        // The third sample is skipped if its arms would cover more than a quarter
                        // of either neighbouring segment.
                        if (sampleIndex == 2 && (beforeLength * 4 > pivotDistance || 4 * afterLength > rightDistance2)) {
                            break;
                        }

                        // Each sample is (12 - areaRatio * 128) / 10, clamped at 0; an areaRatio
                        // of 0.5 gives (12 - 64) / 10 = -5, clamped to 0.
                        samples[sampleIndex] = (12 - (int) (CurveMath.areaRatio(this.curve.points, upAngle, midRef2, downBeforeAngle, beforeLength, afterLength) * 128)) / 10;
                        if (samples[sampleIndex] < 0) {
                            samples[sampleIndex] = 0;
                        }

                        // reverseSign is 1 when the local orientation equals the negated overall
                        // orientation; the last sample taken decides it, and it adds 14 to the
                        // cost.
                        reverseSign = CurveMath.orientation(this.curve.points, upAngle, midRef2, downBeforeAngle) == -orientation ? 1 : 0;
                        int nextSample = sampleIndex + 1;
                        if (nextSample * nextDistance + 1 > halfDistance / 2) {
                            break;
                        }

                        upAngle -= nextDistance * 2;
                        downBeforeAngle += nextDistance * 2;
                        upBefore -= nextDistance;
                        downAfter += nextDistance;
                        sampleIndex = nextSample;
                    }

                    // With one sample its value is the cost; otherwise the later samples' minimum
                    // is blended with the first.
                    if (sampleIndex == 0) {
                        nodeCost = samples[0];
                    } else {
                        samples[1] = Math.min(samples[1], samples[2]);
                        nodeCost = reverseSign * 14 + Math.min(samples[1], (samples[1] + samples[0] + 1) / 2);
                    }
                } else {
                    nodeCost = -1;
                }

                // maxCost combines the two neighbouring roughness values; with maxCost 8 and
                // nodeCost 10 the last branch gives max(max(8, 5), min(9, 8)) = 8.
                int maxCost = Math.max(rightCost, leftCost);
                int blendedCost;
                if (maxCost <= 4) {
                    blendedCost = Math.max(maxCost, nodeCost / 2);
                } else if (maxCost <= 0) {
                    blendedCost = maxCost / 2;
                } else {
                    blendedCost = Math.max(Math.max(nodeCost - 2, (maxCost * 3 - 1) / 4),
                            Math.min((nodeCost + maxCost) / 2, Math.min(nodeCost, maxCost)));
                }

                // walk away from the corner while points stay closer to it than to the segment ends
                int[] points = this.curve.points;
                int startOffset = startIndex * 2;
                int endOffset = endIndex * 2;
                boolean nearFound = false;
                boolean farFound = false;
                int back = cornerIndex;
                int backNear = cornerIndex;
                int backFar = cornerIndex;
                while (back >= startIndex) {
                    int offset = back * 2;
                    int dx = points[midRef2] - points[offset];
                    int dy = points[midRef2 + 1] - points[offset + 1];
                    long cornerDist = dy * dy + dx * dx;
                    int sx = points[offset] - points[startOffset];
                    int sy = points[offset + 1] - points[startOffset + 1];
                    // Each walk stops when the squared distance to the corner reaches five times
                    // the squared distance to the segment's end node, or once it passes 900 (30
                    // units).
                    if (cornerDist >= (long) (sy * sy + sx * sx) * 5) {
                        break;
                    }
                    // The first point beyond squared distance 20 marks the near edge and the first
                    // beyond 900 the far edge; when none is found, the index where the walk
                    // stopped is used.
                    if (!nearFound && cornerDist > 20L) {
                        backNear = back;
                        nearFound = true;
                    }
                    if (!farFound && cornerDist > 900L) {
                        backFar = back;
                        farFound = true;
                    }
                    if (cornerDist > 900L) {
                        break;
                    }
                    back--;
                }
                if (!nearFound) {
                    backNear = back;
                }
                if (!farFound) {
                    backFar = back;
                }

                boolean forwardNearFound = false;
                int forward = cornerIndex;
                int forwardNear = cornerIndex;
                while (forward <= endIndex) {
                    int offset = forward * 2;
                    int dx = points[midRef2] - points[offset];
                    int dy = points[midRef2 + 1] - points[offset + 1];
                    long cornerDist = dy * dy + dx * dx;
                    int ex = points[offset] - points[endOffset];
                    int ey = points[offset + 1] - points[endOffset + 1];
                    if (cornerDist >= (long) (ey * ey + ex * ex) * 5) {
                        break;
                    }
                    if (!forwardNearFound && cornerDist > 20L) {
                        forwardNearFound = true;
                        forwardNear = forward;
                    }
                    if (cornerDist > 900L) {
                        break;
                    }
                    forward++;
                }
                if (!forwardNearFound) {
                    forwardNear = forward;
                }

                // Each span's average arc length per point index is compared; hooks spread out
                // more than the near bend raise the score.
                int nearSpan = forwardNear - backNear;
                double bendSpan = nearSpan > 0 ? (double) this.curve.lengthBetween(backNear, forwardNear) / nearSpan : 0.0;
                int farSpan = forward - backFar;
                double leftHook = farSpan > 0 ? (double) this.curve.lengthBetween(backFar, forward) / farSpan : 0.0;
                int backSpan = cornerIndex - back;
                double rightHook = backSpan > 0 ? (double) this.curve.lengthBetween(back, cornerIndex) / backSpan : 0.0;
                // The ratio of the larger hook spacing to the near spacing, times 32, is mapped
                // through interpolate from the 32 to 64 range onto 0 to 5 and added.
                int totalCost = blendedCost + (int) CurveMath.interpolate(32, 64, 0, 5, bendSpan == 0.0 ? 0 : (int) (Math.max(leftHook, rightHook) / bendSpan * 32.0));
                // Each corner adds at least 140 to the sum of squares, so cost-free corners still
                // count about 11.8 in the root.
                sumSquares += Math.max(totalCost * totalCost, 140);
                sumSmoothness += bluntness;
                prevNode = cornerNode;
                cornerNode = nextNode;
            }

            // Two corners scoring 10 and 14 add 140 (100 floored up) and 196, so tolerance is
            // sqrt(336 / 2), which truncates to 12.
            this.tolerance = (int) Math.sqrt(sumSquares / (nodeCount - 2));
            this.smoothness = sumSmoothness;
            return true;
        }
    }

    /**
     * Finds the cheapest point to split the curve between start and end. Every other index is
     * scanned, the two indices next to the best are tried, and the best cost above 2048 is stored
     * scaled into out.cost. A split within one index of either end is replaced by the middle
     * index. The side lengths and the remaining SplitInfo fields are filled from the curve for the
     * chosen split.
     */
    int findSplit(int start, int end, SplitInfo out) {
        Curve curve2 = this.curve;
        long minCost = Long.MAX_VALUE;
        int best = -1;

        // The scan steps by two to halve the splitCost calls; the neighbours of the best are
        // checked below.
        for (int i = start; i <= end; i += 2) {
            long cost = curve2.splitCost(i, start, end);
            if (minCost > cost) {
                best = i;
                minCost = cost;
            }
        }

        int split;
        // best - 1 is tried only when it lies more than one index past start; it replaces best
        // only when strictly cheaper.
        if (best > start + 1) {
            split = best - 1;
            long cost = curve2.splitCost(split, start, end);
            if (minCost > cost) {
                minCost = cost;
            } else {
                split = best;
            }
        } else {
            split = best;
        }

        if (best < end - 1) {
            long cost = curve2.splitCost(best + 1, start, end);
            if (minCost > cost) {
                split = best + 1;
                minCost = cost;
            }
        }

        // Only cost above 2048 counts, scaled by 32/1024: a minimum of 3072 leaves 1024, stored as
        // 32.
        long excess = minCost > 0x800L ? minCost - 0x800L : 0;
        if (out != null) {
            out.cost = (int) ((excess << 5) >> 10);
        }

        // With start 10 and end 20, a split at 11 or 19 falls back to 15.
        if (split <= start + 1 || split >= end - 1) {
            split = (start + end) / 2;
        }

        // Side lengths come from measure over each half; fillSplit then writes the remaining
        // SplitInfo fields for the same three indices.
        out.leftLength = (int) this.curve.measure(start, split);
        out.rightLength = (int) this.curve.measure(split, end);
        this.curve.fillSplit(start, split, end, out);
        return split;
    }

    /**
     * Length of the segment that starts at the given node position, taken from that node's
     * nextLength link.
     */
    long segmentLength(int segment) {
        Node2 node = this.nodes.get(segment);
        return node.nextLength;
    }

    /**
     * For each pair of consecutive nodes, asks the curve how far the points between their indices
     * stray from the straight line joining their fitted points. Returns the largest deviation
     * through CurveMath.toFixed and stores the largest lastExtent in out[0] when out is non-null.
     * Reads fitX/fitY, so it depends on fitError having run.
     */
    long maxDeviation(long[] out) {
        int nodeCount = this.getNodeCount();
        double maxDeviation = 0.0D;
        double tempDeviation = 0.0D;

        int i = 0;
        while (i < nodeCount - 1) {
            Node2 node = this.getNode(i);
            ++i;
            Node2 nextNode = this.getNode(i);
            int x = node.fitX;
            int y = node.fitY;
            int nextX = nextNode.fitX;
            int nextY = nextNode.fitY;
            int start = node.index;
            int end = nextNode.index;
            double deviation = this.curve.deviation(x, y, nextX, nextY, start, end);
            double error = this.curve.lastExtent;
            if (maxDeviation < deviation) {
                maxDeviation = deviation;
            }

            if (tempDeviation < error) {
                tempDeviation = error;
            }
        }

        if (out != null) {
            out[0] = CurveMath.toFixed(tempDeviation);
        }

        return CurveMath.toFixed(maxDeviation);
    }

    Node2 getNode(int index) {
        return this.nodes.get(index);
    }

    int getNodeCount() {
        return this.nodes.size();
    }

    /**
     * Reverses the stroke in place. Node order is mirrored and each index becomes pointCount - 1 -
     * index, hints have their rows flipped and indices mirrored, and the curve's points are
     * swapped end to end while cumulative lengths are rebuilt from the total so they still rise
     * from 0. Each call toggles mirrored.
     */
    void reverse() {
        int left = 0;
        int nodeCount = this.nodes.size();
        int right = nodeCount - 1;

        int i;
        Node2 leftNode;
        Node2 rightNode;
        // Outer nodes are swapped in pairs working inward; remove-then-add at the same index
        // overwrites a slot without shifting the rest.
        for (i = 0; i < nodeCount >> 1; ++i) {
            leftNode = this.nodes.get(left);
            rightNode = this.nodes.get(right);
            leftNode.index = this.curve.pointCount - 1 - leftNode.index;
            rightNode.index = this.curve.pointCount - 1 - rightNode.index;
            leftNode.reverseDirection();
            rightNode.reverseDirection();
            this.nodes.remove(right);
            this.nodes.add(right, leftNode);
            this.nodes.remove(left);
            this.nodes.add(left, rightNode);
            ++left;
            --right;
        }

        // With an odd count the middle node stays in place but still needs its index mirrored and
        // its direction reversed.
        if (nodeCount % 2 == 1) {
            leftNode = this.nodes.get(left);
            leftNode.index = this.curve.pointCount - 1 - leftNode.index;
            leftNode.reverseDirection();
        }

        nodeCount = this.hints.size();

        for (i = 0; i < nodeCount; ++i) {
            Shape shape = this.hints.get(i);
            int pointCount = this.curve.pointCount;
            if (shape.points != null) {
                CurveMath.flipRows(shape.points, shape.count, 2);
            }

            if (shape.controlPoints != null) {
                CurveMath.flipRows(shape.controlPoints, shape.count, 2);
            }

            // Hint indices are mirrored against the curve first, then their order is flipped so
            // they still ascend.
            if (shape.indices != null) {
                for (int j = 0; j < shape.count; ++j) {
                    shape.indices[j] = pointCount - 1 - shape.indices[j];
                }

                CurveMath.flipRows(shape.indices, shape.count, 1);
            }
        }

        Curve curve2 = this.curve;
        int reverseLastIndex = curve2.pointCount - 1;
        int reverseLastPoint = reverseLastIndex * 2;
        long timeOffset = curve2.lengths[reverseLastIndex];
        int swapStart = curve2.pointCount / 2;
        left = 0;
        int swapLeftIndex = 0;

        // Points are swapped pairwise; left moves forward two ints, and reverseLastPoint moves
        // forward two then back four, a net step of one point backwards.
        for (int swapPair = 0; swapPair < swapStart; ++swapPair) {
            for (int axis = 0; axis < 2; ++axis) {
                int swapX = curve2.points[left];
                curve2.points[left] = curve2.points[reverseLastPoint];
                curve2.points[reverseLastPoint] = swapX;
                ++left;
                ++reverseLastPoint;
            }

            // Each swapped length becomes the total minus the other end's length: lengths 0, 3, 10
            // become 0, 7, 10, with the middle one handled below.
            reverseLastPoint -= 4;
            long swapTimeLeft = curve2.lengths[swapLeftIndex];
            curve2.lengths[swapLeftIndex] = timeOffset - curve2.lengths[reverseLastIndex];
            curve2.lengths[reverseLastIndex] = timeOffset - swapTimeLeft;
            ++swapLeftIndex;
            --reverseLastIndex;
        }

        // For an odd count the middle point keeps its place but its length is still measured from
        // the other end.
        if (curve2.pointCount % 2 == 1) {
            curve2.lengths[swapStart] = timeOffset - curve2.lengths[swapStart];
        }

        this.mirrored ^= true;
    }

    /**
     * Sets splitLimit and complexityLimit from the curve size, interpolating linearly between 32
     * and 128: size 80 gives 5 + 336/96 = 8 and 5 + 240/96 = 7.
     */
    void configure() {
        int segmentCount = this.curve.size();
        if (segmentCount < 32) {
            this.settings.splitLimit = 5;
            this.settings.complexityLimit = 5;
        } else if (segmentCount > 128) {
            this.settings.splitLimit = 12;
            this.settings.complexityLimit = 10;
        } else {
            this.settings.splitLimit = 5 + 7 * (segmentCount - 32) / 96;
            this.settings.complexityLimit = 5 + 5 * (segmentCount - 32) / 96;
        }

        return;
    }

    /**
     * Moves nodes and curve points into a frame centred on the node average and divided by the
     * curve size, in 1024ths. The shift and size go into offsetX, offsetY and scale so
     * applyTransform can map back. Node lengths and the curve area are rescaled the same way, and
     * the area is kept at least 1.
     */
    void normalize() {
        int totalNodeCount = this.getNodeCount();
        int sampleCount = totalNodeCount - 1;
        long[] serializedPoints = new long[totalNodeCount * 2];
        long totalX = 0;
        long totalY = 0;

        int i;
        Node2 node;
        // The last node is left out of the average; on a closed stroke trimEnds has placed it on
        // the first node, so counting it would weight that point twice.
        for (i = 0; i < sampleCount; ++i) {
            node = this.getNode(i);
            totalX = (long) (totalX + node.x);
            totalY = (long) (totalY + node.y);
        }
        long averageX = CurveMath.ratioFixed(totalX, sampleCount);
        long averageY = CurveMath.ratioFixed(totalY, sampleCount);
        this.offsetX = (int) (averageX >> 10);
        this.offsetY = (int) (averageY >> 10);

        int writeIndex;
        for (i = 0; i < totalNodeCount; ++i) {
            node = this.getNode(i);
            writeIndex = i * 2;
            // Coordinates become 1024ths before the average, itself in 1/1024 units, is
            // subtracted: x 300 with average 100 becomes 307200 - 102400.
            serializedPoints[writeIndex] = ((long) node.x << 10) - averageX;
            serializedPoints[writeIndex + 1] = ((long) node.y << 10) - averageY;
        }

        // Dividing by the size makes the stroke about 1024 units wide: size 200 turns 204800 into
        // 1024.
        this.scale = this.curve.size();

        for (i = 0; i < totalNodeCount; ++i) {
            node = this.getNode(i);
            writeIndex = i * 2;
            node.x = (int) (serializedPoints[writeIndex] / this.scale);
            node.y = (int) (serializedPoints[writeIndex + 1] / this.scale);
            node.prevLength = (node.prevLength / this.scale) << 10;
            node.nextLength = (node.nextLength / this.scale) << 10;
        }

        Curve curve2 = this.curve;

        for (i = 0; i < curve2.pointCount; ++i) {
            writeIndex = i * 2;
            curve2.points[writeIndex] = (int) ((((long) curve2.points[writeIndex] << 10) - averageX) / this.scale);
            curve2.points[writeIndex + 1] = (int) ((((long) curve2.points[writeIndex + 1] << 10) - averageY) / this.scale);
        }

        curve2.updateBounds();
        // Area is two-dimensional, so it is divided by the scale and shifted by 10 twice; the
        // floor of 1 keeps fitError's area ratio from dividing by zero.
        curve2.area /= this.scale;
        curve2.area = curve2.area << 10;
        curve2.area = curve2.area / this.scale;
        curve2.area = curve2.area << 10;
        if (curve2.area == 0L) {
            curve2.area = 1L;
        }
    }

    /**
     * Removes nodes until at most goalCount remain, each time picking the node with the smallest
     * angle among all but the last. Nodes whose angle is exactly 2048 are never picked, and
     * pruning stops early if only such nodes remain. Returns the summed penalty of the removed
     * nodes.
     */
    int pruneTo(int goalCount) {
        int removedCost = 0;

        while (true) {
            int pointCount = this.getNodeCount();
            if (pointCount <= goalCount) {
                return removedCost;
            }

            int cost = -999999;
            Node2 node = null;

            for (int i = 0; i < pointCount - 1; ++i) {
                Node2 borderNode = this.getNode(i);
                int nodeCost = (int) borderNode.angle;
                // Using <= lets a later node with an equal angle replace an earlier one, so ties
                // resolve toward the end of the stroke.
                if (nodeCost != 2048 && (cost <= -nodeCost)) {
                    cost = -nodeCost;
                    node = borderNode;
                }
            }

            if (node == null) {
                break;
            }

            // Only nodes with cost under 50 add a penalty, (angle + 1024) >> 2: an angle of 0 adds
            // 256.
            if (node.cost < 50) {
                removedCost += (int) ((node.angle + 1024) >> 2);
            }

            this.removeNode(node);
        }

        return removedCost;
    }

    /**
     * Removes and returns the first hint with the given id, or returns null when none matches.
     */
    Shape takeHint(int id) {
        for (int i = 0; i < this.hints.size(); i++) {
            if (this.hints.get(i).id == id) {
                return this.hints.remove(i);
            }
        }
        return null;
    }

    /**
     * Inserts a node at curve index mid, inside the segment that contains it, and then cuts the
     * stroke at that node. With conservative true, everything before mid is dropped and indices,
     * positions and lengths are rebased to start at 0; otherwise everything after mid is dropped.
     * Returns false when no segment contains mid.
     */
    boolean insertSplit(int mid, boolean conservative) {
        int count = this.nodes.size();

        int insertAt = -1;
        for (int i = 0; i < count - 1; i++) {
            Node2 node = this.nodes.get(i);
            if (node == null) {
                break;
            }
            Node2 next = node.next;
            if (next == null) {
                break;
            }
            // Both ends are inclusive, so a mid equal to a node's index matches the earlier
            // segment that ends there.
            if (mid >= node.index && mid <= next.index) {
                insertAt = i;
                break;
            }
        }

        if (insertAt == -1) {
            return false;
        }

        Node2 leftNode = this.nodes.get(insertAt);
        Node2 rightNode = this.nodes.get(insertAt + 1);

        Node2 newNode = new Node2();
        this.nodes.add(insertAt + 1, newNode);

        newNode.setPoint(this.curve, mid);
        // Both new segments are measured from the curve, and each length is written on both nodes
        // that share the segment.
        int leftCost = (int) this.curve.measure(leftNode.index, mid);
        long leftDistance = CurveMath.toFixed(this.curve.lastLength);
        int rightCost = (int) this.curve.measure(mid, rightNode.index);
        long rightDistance = CurveMath.toFixed(this.curve.lastLength);
        leftNode.next = newNode;
        leftNode.nextComplexity = leftCost;
        leftNode.nextLength = leftDistance;
        newNode.prev = leftNode;
        newNode.prevComplexity = leftCost;
        newNode.prevLength = leftDistance;
        newNode.next = rightNode;
        newNode.nextComplexity = rightCost;
        newNode.nextLength = rightDistance;
        rightNode.prev = newNode;
        rightNode.prevComplexity = rightCost;
        rightNode.prevLength = rightDistance;

        // insertAt now points at the newly inserted node.
        insertAt++;

        count = this.nodes.size();
        Curve curve2 = this.curve;
        Node2 bisectNode = this.nodes.get(insertAt);
        int oldIndex = bisectNode.index;

        if (conservative) {
            // If the split is already the stroke's first point there is nothing to cut.
            if (insertAt == 0 && oldIndex == 0) {
                return true;
            }

            // drop the points before the split and rebase the remaining lengths
            int oldPoint = oldIndex * 2;
            long timeOffset = curve2.lengths[oldIndex];
            int sourceIndex = oldIndex;
            int newIndex = 0;
            int newPoint = 0;

            while (sourceIndex < curve2.pointCount) {
                curve2.points[newIndex] = curve2.points[oldPoint];
                curve2.points[newIndex + 1] = curve2.points[oldPoint + 1];
                curve2.lengths[newPoint] = curve2.lengths[sourceIndex] - timeOffset;
                sourceIndex++;
                newIndex += 2;
                oldPoint += 2;
                newPoint++;
            }

            // Points and lengths were shifted to the front in place, so reducing pointCount is
            // enough to drop the tail.
            curve2.pointCount -= oldIndex;

            for (int i = 0; i < insertAt; i++) {
                this.nodes.remove(0);
            }

            int leftCount = count - insertAt;

            // The loop subtracts the split node's old index and position, which is why the split
            // node's own fields are zeroed only after it.
            for (int j = 1; j < leftCount; ++j) {
                Node2 shiftedNode = this.nodes.get(j);
                shiftedNode.index -= bisectNode.index;
                shiftedNode.position -= bisectNode.position;
            }

            bisectNode.prev = null;
            bisectNode.index = 0;
            bisectNode.prevLength = 0L;
            bisectNode.position = 0L;
            bisectNode.prevComplexity = 0;
        } else {
            // A split already on the last point leaves nothing to cut.
            if (insertAt == count - 1 && oldIndex == curve2.pointCount - 1) {
                return true;
            }

            // Truncation keeps points up to and including the split, and the nodes after it are
            // removed one by one from the same list position.
            curve2.pointCount = bisectNode.index + 1;

            for (int i = insertAt + 1; i < count; i++) {
                this.nodes.remove(insertAt + 1);
            }

            bisectNode.next = null;
            bisectNode.nextLength = 0L;
            bisectNode.nextComplexity = 0;
        }

        curve2.updateBounds();
        return true;
    }

    /**
     * Drops a weak first or last node: one whose segment has zero length, or one that marks a
     * short sharp hook at the stroke's end. The front check runs first and the count is read again
     * before the back check, and each check needs at least three nodes.
     */
    void removeWeakEnds() {
        int nodeCount = this.nodes.size();

        if (nodeCount < 3) {
            return;
        }

        Node2 firstNode = this.nodes.get(1);

        if (firstNode == null) {
            return;
        }

        if (firstNode.prevLength == 0) {
            this.removeNodeAt(0);
        } else {
            if (firstNode.prevLength == 0) {
                firstNode.prevLength = 1;
            }

            double gapEnd = firstNode.nextLength;
            long gapStart = firstNode.prevLength;
            // The first node goes when its segment is shorter than 128, the corner's angle
            // magnitude exceeds 1000, and the next segment is more than three times longer:
            // lengths 100 and 400 qualify.
            if ((gapStart < 128) && (Math.abs(firstNode.angle) > 1000) && (gapEnd / gapStart > 3)) {
                this.removeNodeAt(0);
            }
        }

        nodeCount = this.nodes.size();

        if (nodeCount < 3) {
            return;
        }

        Node2 lastNode = this.nodes.get(nodeCount - 2);

        if (lastNode == null) {
            return;
        }

        if (lastNode.nextLength == 0) {
            this.removeNodeAt(nodeCount - 1);
        } else {
            // The ratio of the two last lengths uses long division before interpolate; the last
            // node is dropped for a sharp corner unless the summed score exceeds 108.
            double cost1 = CurveMath.interpolate(3, 13, 100, 0, lastNode.prevLength / lastNode.nextLength)
                    + CurveMath.interpolate(13500, 30000, 0, 100, lastNode.nextLength);
            if (Math.abs(lastNode.angle) > 1000 && !(cost1 > 108)) {
                this.removeNodeAt(nodeCount - 1);
            }
        }
    }

    /**
     * Unlinks node from its neighbours. If both neighbours exist they are joined and the merged
     * segment is measured again; an end node's single neighbour instead has that side cleared. The
     * node is then removed from the list with remove(Object). Always returns true.
     */
    boolean removeNode(Node2 node) {
        Node2 left = node.prev;
        Node2 right = node.next;

        if ((left != null) && (right != null)) {
            left.next = right;
            right.prev = left;
            long value = this.curve.measure(left.index, right.index);
            left.nextComplexity = (int) value;
            right.prevComplexity = (int) value;
            left.nextLength = CurveMath.toFixed(this.curve.lastLength);
            right.prevLength = left.nextLength;
        } else if (left != null) {
            left.next = null;
            left.nextLength = 0L;
            left.nextComplexity = 0;
        } else if (right != null) {
            right.prev = null;
            right.prevLength = 0L;
            right.prevComplexity = 0;
        }

        this.nodes.remove(node);
        return true;
    }

    /**
     * Returns false for an index at or past the end; otherwise delegates to removeNode.
     */
    boolean removeNodeAt(int index) {
        if (index >= nodes.size()) {
            return false;
        } else {
            Node2 nodeToRemove = nodes.get(index);
            removeNode(nodeToRemove);
            return true;
        }
    }

    /**
     * Computes the node polygon's area about the bounds centre into signedArea and the raw point
     * polygon's area into curve.area, both halved. flipped records whether the node polygon's
     * terms sum positive. With fewer than three nodes nothing changes.
     */
    void computeStats() {
        long area = 0L;

        int nodeCount = this.getNodeCount();

        if (nodeCount < 3) {
            return;
        }

        Bounds bounds = this.curve.bounds;
        int absoluteMinX = bounds.centerX();
        int absoluteMinY = bounds.centerY();
        Node2 lastNode = this.getNode(nodeCount - 1);

        for (int i = 0; i < nodeCount; ++i) {
            Node2 currentNode = this.getNode(i);
            int lastNodeX = lastNode.x;
            int lastNodeY = lastNode.y;
            int currentNodeX = currentNode.x;
            int currentNodeY = currentNode.y;
            long currentCross = CurveMath.crossProduct(absoluteMinX, absoluteMinY, lastNodeX, lastNodeY, lastNodeX, lastNodeY, currentNodeX, currentNodeY);
            area += currentCross;
            lastNode = currentNode;
        }

        long absoluteArea = area;
        if (area <= 0) {
            absoluteArea = -area;
        }

        // signedArea keeps only the magnitude; the sign is still in area and is used for flipped
        // at the end.
        this.signedArea = absoluteArea;
        absoluteArea >>= 1;
        this.signedArea = absoluteArea;

        Curve curve2 = this.curve;
        curve2.area = 0L;

        absoluteMinX = curve2.bounds.centerX();
        absoluteMinY = curve2.bounds.centerY();
        int previousPoint = (curve2.pointCount - 1) * 2;

        // The point polygon sums absolute terms, so the parts of a self-crossing stroke add up
        // instead of cancelling.
        for (int pointIndex = 0; pointIndex < curve2.pointCount; pointIndex++) {
            int currentPoint = pointIndex * 2;
            long previousCross = CurveMath.crossProduct(absoluteMinX, absoluteMinY, curve2.points[previousPoint], curve2.points[previousPoint + 1], curve2.points[previousPoint], curve2.points[previousPoint + 1], curve2.points[currentPoint], curve2.points[currentPoint + 1]);
            curve2.area += Math.abs(previousCross);
            previousPoint = currentPoint;
        }

        curve2.area >>= 1;

        this.flipped = area > 0;
    }

    /**
     * Holds findSplit's outputs: the scaled cost, the lengths of both halves, the tangent and
     * deviation values filled by fillSplit, and a weights array that fitCurve hands to complexity.
     * fitCurve also stores bluntness in leftLength.
     */
    class SplitInfo {
        int cost;
        double tangentA;
        double tangentB;
        double deviation;
        /**
         * Output buffer for complexity; fitCurve reads its first element as a weight in units of
         * 1.0.
         */
        double[] weights = new double[2];
        int leftLength;
        int rightLength;
    }
}
