/*
 * Converts a list of stroke commands (move, line, quadratic curve, curve with reflected control
 * point) into one flat float array of outline points with widths, written through a PathWriter.
 * buildPath resets state, walks the commands and shifts start, control and current points and the
 * previous and current widths for each one. Lines are sampled at even steps; curves go to
 * generateBezierPoints2, which subdivides adaptively with a fixed stack. addBezierPoint drops
 * exact repeats of the last written point, and lastPoint carries across segments so spacing checks
 * span their joins. Mode 3 calls markPoint instead of sampling, and mode 2 widens radii by twice
 * strokeWidth after the spacing is computed.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

import java.util.List;

import com.evernote.eninkcontrol.render.PathWriter;
import com.evernote.logging.tagged.TaggedLogger;

public class BezierPathBuilder {
	/**
	 * Last accepted command; set back to null after an unknown or out-of-order command, so
	 * unusable points are skipped again until the next usable one.
	 */
	private StrokePoint lastCommand;
	private PUPointF currentPoint;
	private PUPointF controlPoint;
	/**
	 * Start of the current segment, taken from the previous currentPoint at each command.
	 */
	private PUPointF startPoint;
	/**
	 * Width of the previous command, shifted from currentWidth at every command, move-to included.
	 */
	private float previousWidth;
	private float currentWidth;
	
	/**
	 * Reused storage for reflected control points; after a reflected curve controlPoint refers to
	 * this object, and set() reads its old values before overwriting them.
	 */
	private final PUPointF reflectedControl = new PUPointF();
	private PUPointF tempPoint = new PUPointF();
	/**
	 * Aliases tempPoint once a point is written, so it changes with every later write; buildPath
	 * copies it before resetting.
	 */
	private PUPointF lastPoint = null;
	
	/**
	 * Holds x, y, t triples for the subdivision stack; when subdivision reaches its length the
	 * pending points are written as they are.
	 */
	private float[] bezierBuffer = new float[128*3];
	/**
	 * Squared form of 0.8: a point nearer than 0.8 of the allowed spacing counts as too close.
	 */
	public static float smoothingRatio = 0.8f * 0.8f;

	public float strokeWidth = 1.0f;

    public float scale = 1.0f;

    int mode;

    PathWriter pathWriter;

    public BezierPathBuilder(float initialStrokeWidth, float scale, int startPointCount, int pathWriterCount, int mode) {

		this.mode         = mode;
		this.strokeWidth  = initialStrokeWidth;
		this.scale        = scale;

		this.pathWriter   = new PathWriter(startPointCount, pathWriterCount);
	}

	/**
	 * Outside mode 3, samples the quadratic curve from startPoint via controlPoint to currentPoint
	 * so consecutive written points lie between 0.8 and 1.0 of the allowed spacing apart.
	 */
	void generateBezierPoints2() {
		if (mode == 3) {
			// highlighter: mark start and end, then classify the control point
			pathWriter.markPoint(startPoint, previousWidth);
			pathWriter.markPoint(currentPoint, currentWidth);

			PointF intersection1 = controlPoint, intersection2 = startPoint, intersection3 = currentPoint;

            float ix = intersection1.x, iy = intersection1.y;
            float lineX1 = intersection2.x, lineY1 = intersection2.y;
            float lineX2 = intersection3.x, lineY2 = intersection3.y;

            float lineDx = lineX2 - lineX1;
            float lineDy = lineY2 - lineY1;
            // Projection parameter of the control point on the start-end line; with start equal to
            // end the division gives NaN or infinity, and the check below then keeps the start as
            // the nearest point.
            float u = ((iy - lineY1) * lineDy + (ix - lineX1) * lineDx) / (lineDy * lineDy + lineDx * lineDx);

            // nearest point of the start-end segment to the control point
            float nearestX = lineX1, nearestY = lineY1;
            if (!(u < 0) && (lineX1 != lineX2 || lineY1 != lineY2)) {
                if (u > 1) {
                    nearestY = lineY2;
                    nearestX = lineX2;
                } else {
                    nearestX = lineX1 + lineDx * u;
                    nearestY = lineY1 + u * lineDy;
                }
            }

            float errX = ix - nearestX;
            float errY = iy - nearestY;
            float errorDistSq = errY * errY + errX * errX;

            // Control point within half a stroke width of the chord; for strokeWidth 4 the bound
            // is 4 squared units, a distance of 2.
            if (errorDistSq <= strokeWidth * strokeWidth * 0.25f) {
				pathWriter.markPoint(controlPoint, 1.0f);		// straight line
            } else {
                float pxx  = controlPoint.x;
                float pxxx = controlPoint.y;
                PointF point2 = startPoint;
                PointF point3 = currentPoint;

                float[] p3p1 = {pxx - point2.x, pxxx - point2.y};
                float[] p7p3 = {point3.x - pxx, point3.y - pxxx};
                float[] p3p1Cross = {(point3.y - point2.y), (point3.x - point2.x)};

                // Magnitude of the cross product of the chord and the start-to-control vector,
                // divided below by the larger squared leg length to give a ratio compared with
                // 0.1.
                float dttCross = Math.abs(p3p1Cross[0] * p3p1[0] - p3p1Cross[1] * p3p1[1]);
                float dttP3P1 = p3p1[1]*p3p1[1] + p3p1[0]*p3p1[0];
                float dttP7P3 = p7p3[1]*p7p3[1] + p7p3[0]*p7p3[0];
                double dtt = Math.max((double) dttP3P1, (double) dttP7P3);

                double distance = dttCross / dtt;

                boolean isStraight = distance < 0.1;

                if (isStraight) {
					pathWriter.markPoint(controlPoint, 2.0f);  	// straight curve
                } else {
					pathWriter.markPoint(controlPoint, 3.0f);  	// regular curve
                }
            }
			return;
		}

		PointF s = startPoint;
		PointF c = controlPoint;
		PointF d = currentPoint;

		float f1 = previousWidth;
		float f2 = currentWidth;

		float startRadius = f1 * scale;
		float endRadius   = f2 * scale;

		float cx_sx = c.x - s.x;
		float cy_sy = c.y - s.y;
		float dx_cx = d.x - c.x;
		float dy_cy = d.y - c.y;

		// Spacing is computed before the mode 2 widening, so the widening changes only the written
		// widths, not the sampling density.
		float maxLengthSquareDistance = getDesiredPointsSquareDistance2(startRadius, endRadius);

		if (mode == 2) {
			startRadius += strokeWidth * 2.0f;
			endRadius   += strokeWidth * 2.0f;
		}

		// coordinates of the last point written to the path
		float subX, subY;

		if (lastPoint != null) {
			subX = lastPoint.x;
			subY = lastPoint.y;
			float lastDx = subX - s.x;
			float lastDy = subY - s.y;

			// the start point is skipped when it is too close to the previous point
			if (!(lastDy * lastDy + lastDx * lastDx < smoothingRatio * maxLengthSquareDistance)) {
				addBezierPoint(s.x, s.y, startRadius);
				subY = s.y;
				subX = s.x;
			}
		} else {
			addBezierPoint(s.x, s.y, startRadius);
			subY = s.y;
			subX = s.x;
		}

		// stack of pending curve points stored as x, y, t triples
		float[] dih = bezierBuffer;

		// Stack starts with the curve end at t = 1; entries above it have smaller t.
		dih[0] = d.x;
		dih[1] = d.y;
		dih[2] = 1.0f;

		int destIndex = 0;
		boolean pointAdded = false;
		float startT = 0.0f;

		// Each pass looks at the top entry: too far from the last written point pushes a nearer
		// point, in range writes and pops it, too close moves it farther along the curve.
		while (destIndex >= 0) {
			float x = dih[destIndex];
			float y = dih[destIndex + 1];
			float t = dih[destIndex + 2];

			float dx = x - subX;
			float dy = y - subY;
			float distanceSquare = dy * dy + dx * dx;

			if (distanceSquare <= maxLengthSquareDistance) {
				// Entries within range of a point just written are dropped unwritten; this
				// includes the end entry at index 0, which then ends the loop.
				if (pointAdded) {
					destIndex -= 3;
					continue;
				}

				if (!(distanceSquare < smoothingRatio * maxLengthSquareDistance)) {
					// Width is interpolated by t; startRadius 2, endRadius 4 and t 0.5 give 3.
					float width = endRadius * t + (1.0f - t) * startRadius;
					addBezierPoint(x, y, width);
					destIndex -= 3;
					subX = x;
					subY = y;
					startT = t;
					pointAdded = true;
					continue;
				}

				// The end point itself is too close, so the curve ends without writing it.
				if (destIndex == 0) {
					return;
				}

				// too close: move the point halfway toward the previous entry
				float dt = (t + dih[destIndex - 1]) / 2.0f;
				// De Casteljau evaluation at dt: lerp start to control and control to end, then
				// between them; at dt 0.5 this is 0.25 s + 0.5 c + 0.25 d.
				float ax = cx_sx * dt + s.x;
				dih[destIndex] = (dx_cx * dt + c.x - ax) * dt + ax;
				float ay = cy_sy * dt + s.y;
				dih[destIndex + 1] = (dy_cy * dt + c.y - ay) * dt + ay;
				dih[destIndex + 2] = dt;
			} else {
				// A push needs three more floats; the buffer holds 128 triples.
				if (destIndex + 5 >= dih.length) {
					TaggedLogger.verbose("============= generateBezierPoints(): cur+2>=_dih.length");
					// stack full: write the pending points in order and stop subdividing
					for (int i = destIndex; i >= 0; i -= 3) {
						float pt = dih[i + 2];
						addBezierPoint(dih[i], dih[i + 1], endRadius * pt + (1.0f - pt) * startRadius);
					}
					return;
				}

				// too far: push the curve point halfway between the last added point and this one
				float dt = (t + startT) / 2.0f;
				float ax = cx_sx * dt + s.x;
				float bx = dx_cx * dt + c.x;
				dih[destIndex + 3] = (bx - ax) * dt + ax;
				float ay = cy_sy * dt + s.y;
				float by = dy_cy * dt + c.y;
				dih[destIndex + 4] = (by - ay) * dt + ay;
				dih[destIndex + 5] = dt;
				// The pushed point becomes the top and is tested on the next pass.
				destIndex += 3;
			}

			pointAdded = false;
		}
	}

	/**
	 * Only exact repeats of the last written point are dropped; the 0.0001 test merely narrows the
	 * case before the equality check.
	 */
	void addBezierPoint(float x, float y, float width) {
		if (lastPoint != null && Math.abs(x - lastPoint.x) < 0.0001 && Math.abs(y - lastPoint.y) < 0.0001) {
			if (x == lastPoint.x && y == lastPoint.y) {
				return;
			}
		}
		pathWriter.addPoint(x, y, width);
		tempPoint.set(x, y);
		lastPoint = tempPoint;
	}

    /**
	 * Builds the outline points for the given stroke points.
	 *
	 * @param anchorIndex number of leading points that are read without being appended
	 * @param preserveLastPoint restores the previous last point once appending starts
	 */
	public float[] buildPath(List<StrokePoint> pointArray, int anchorIndex, boolean preserveLastPoint, boolean isSelecting) {
        PUPointF clonedLastPoint = (this.lastPoint != null) ? new PUPointF(this.lastPoint) : null; // copied before the state is reset

		pathWriter.reset();
		lastCommand = null;
		this.currentPoint = null;
		this.controlPoint = null;
		this.lastPoint    = null;

		// With no leading read-only points the previous last point applies at once, so spacing
		// continues from the previous build.
		if (preserveLastPoint && anchorIndex <= 0) {
			this.lastPoint = clonedLastPoint;
		}

		for (StrokePoint point: pointArray) {

			// For anchorIndex 2, the first two points are only read and the third restores
			// lastPoint and starts appending; anchorIndex stays negative afterward.
			if (anchorIndex >= 0) {
				if (--anchorIndex < 0) {
					if (preserveLastPoint) { this.lastPoint = clonedLastPoint; }
				}
			}

			boolean isProcessing = (anchorIndex < 0);		// points before the anchor are only read, not appended
			if (lastCommand == null && !point.isUsable()) { continue; }		// skip unusable points until the first accepted one
			lastCommand = point;

			this.previousWidth = this.currentWidth;
			this.currentWidth = point.width;

			if (this.currentPoint != null) this.startPoint = this.currentPoint;

			switch (point.command) {
				case 1: // move to
					// After a move-to the first point of the next segment is always written.
					this.lastPoint = null;
					this.currentPoint = point.point;
					this.controlPoint = null;
					break;

				case 2: // line to
					this.currentPoint = point.point;
					this.controlPoint = null;

					if (isProcessing) {
						if (mode != 3) {
							float startRadius = this.previousWidth * scale;
							float endRadius = this.currentWidth * scale;

							// Linear spacing is the square root of the same spacing used for
							// curves.
							float maxLength = (float) Math.sqrt(getDesiredPointsSquareDistance2(startRadius, endRadius));

							if (mode == 2) {
								float extra = strokeWidth * 2.0f;
								startRadius += extra;
								endRadius += extra;
							}

							float xSub = this.startPoint.x, ySub = this.startPoint.y;
							float xEnd = this.currentPoint.x, yEnd = this.currentPoint.y;
							float xDiff = xEnd - xSub, yDiff = yEnd - ySub;
							float lengthDiff = endRadius - startRadius;

							// Length 10 with maxLength 3 gives steps 3.33 and increment 0.3,
							// writing the start, points at 0.3, 0.6 and 0.9, then the end.
							float steps = (float) Math.hypot(xDiff, yDiff) / maxLength;
							float incrementValue = 1.0f / steps;

							addBezierPoint(xSub, ySub, startRadius);    // append first point

							for (int i = 1; (float) i < steps; i++) {
								float fraction = i * incrementValue;
								addBezierPoint(fraction * xDiff + xSub, fraction * yDiff + ySub, lengthDiff * fraction + startRadius);
							}

							addBezierPoint(xEnd, yEnd, endRadius);    // add last point
						} else {
							pathWriter.markPoint(this.startPoint, this.previousWidth);
							pathWriter.markPoint(this.currentPoint, this.currentWidth);
							// Mode 3 records both ends and then writes the segment midpoint with
							// width 0.
							pathWriter.addPoint((this.startPoint.x + this.currentPoint.x) / 2.0f, (this.startPoint.y + this.currentPoint.y) / 2.0f, 0.0f);
						}
					}
					break;

				case 3: // curve to
					this.currentPoint = point.point;
					this.controlPoint = point.controlPoint;

					if (isProcessing) {
						generateBezierPoints2();
					}
					break;

				case 4: // curve to with reflected control point
					// A reflected curve needs a control point from the command before it;
					// otherwise the command is dropped and lastCommand cleared.
					if (this.controlPoint == null) {
						TaggedLogger.verbose("============= setLastProceedCommand(): COMMAND_CURVETO_REFLECTED   Wrong Order!!!!!");
						lastCommand = null;
					} else {
						// Mirrors the previous control point through the current point; current
						// (10, 10) and control (8, 6) give (12, 14).
						reflectedControl.set(this.currentPoint.x * 2.0f - this.controlPoint.x, this.currentPoint.y * 2.0f - this.controlPoint.y);
						this.currentPoint = point.point;
						this.controlPoint = reflectedControl;

						if (isProcessing) {
							generateBezierPoints2();
						}
					}
					break;

				default:
					TaggedLogger.verbose("============= setLastProceedCommand(): unknown vector command!!!!!");
					lastCommand = null;
					break;
			}
		}

		if (isSelecting && lastCommand != null) {
			if (this.currentPoint != null && this.lastPoint != null) {
				Math.hypot(this.currentPoint.x - this.lastPoint.x, this.currentPoint.y - this.lastPoint.y);
			}
		}

		// Null when nothing was written; otherwise the points are collected and the writer reset
		// for the next build.
		float[] result = null;
		if (this.pathWriter.size() == 0) {
			result = null;
		} else {
			result = this.pathWriter.collect(0, -1);
			this.pathWriter.reset();
		}

		return result;
	}

	/**
	 * Returns the squared spacing from half the smaller radius r: squared chord lengths 4(r² − (r
	 * − h)²) at depths of a quarter and a full strokeWidth. For strokeWidth 4 and radii 8, r is 4,
	 * r1Sq 28, r2Sq 64, and outside mode 2 (5.29 + 8) / 5.2 ≈ 2.56, squared ≈ 6.53. When r is
	 * below half strokeWidth, r2Sq is negative and the square root gives NaN.
	 */
	float getDesiredPointsSquareDistance2(float startRadius, float endRadius) {
		float quarterWidth = this.strokeWidth / 4.0f;
		float radius = Math.min(startRadius, endRadius) / 2.0f;
		float mSq = radius * radius;

		// squared chord lengths at a quarter and at a full stroke width inside the circle
		float innerRadius = radius - quarterWidth;
		float r1Sq = (mSq - innerRadius * innerRadius) * 4.0f;
		float r2Sq = (mSq - (radius - this.strokeWidth) * (radius - this.strokeWidth)) * 4.0f;

		float distAp2;
		if (mode == 2) {
			distAp2 = (float) Math.sqrt(r1Sq) / 1.0f;
		} else {
			double sqrt = Math.sqrt(r1Sq);
			distAp2 = (float) (Math.sqrt(r2Sq) + sqrt) / 5.2f;
		}

		float maxDist2 = distAp2 * 1.0f;
		if (Float.isNaN(maxDist2)) {
			TaggedLogger.verbose("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
		}
		float maxDistSq2 = maxDist2 * maxDist2;
		if (Float.isNaN(maxDistSq2)) {
			TaggedLogger.verbose("============= getDesiredPointsSquareDistance(): Float.isNaN(maxDist2)");
		}

		return maxDistSq2;
	}

}
