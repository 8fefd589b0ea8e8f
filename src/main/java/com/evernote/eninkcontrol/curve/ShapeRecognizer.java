/*
 * Turns pen strokes into shape records. recognize reads interleaved x, y coordinates with
 * delimiter values between strokes, may double the size of small drawings, and builds one
 * CurveFitter per stroke. Each fitter is tried as a POINT, a CURV, one of the anchor-table types
 * TRIG, PARA and ELLI (1 to 3), a POLY, or an arrow made by joining it with earlier strokes. The
 * results are stored on the fitter as Shape hints. Fitters that later strokes may still extend
 * wait in pending, and they move to completed once settled; flush empties pending into completed.
 * At the end the first hint of each completed fitter is copied, rescaled and packed into a flat
 * int array.
 */
package com.evernote.eninkcontrol.curve;

import java.util.ArrayList;

public class ShapeRecognizer {
	/**
	 * Fitters that a later stroke may still join or extend. joinPending scans this list newest
	 * first, and trimPending cuts it to three entries.
	 */
	ArrayList<CurveFitter> pending;
	/**
	 * Settled fitters in output order. recognize reads the first hint of each one.
	 */
	ArrayList<CurveFitter> completed;
	Settings2 settings;
	/**
	 * Source of the candidate anchors tried by recognizeShape and recognizeEllipse. Both return -1
	 * when it is null.
	 */
	CurveTable table;
	/**
	 * nextId numbers strokes in arrival order and is stored in each fitter's indices. clear does
	 * not reset it.
	 */
	int nextId, stepSize;

	public ShapeRecognizer() {
		settings = new Settings2();
		pending = new ArrayList<CurveFitter>();
		completed = new ArrayList<CurveFitter>();
		table = new CurveTable();
		stepSize = 60;
		int unitSize = 32768 / stepSize;
	}

	/**
	 * Moves the oldest pending fitters to completed until three remain. They are inserted at
	 * positions 0, 1, 2, so they keep their order but land before fitters that were already
	 * completed. With six pending, three move and three stay. A null entry throws.
	 */
	void trimPending() {
		int index = 0;
		while (pending.size() >= 4) {
			CurveFitter temp = pending.remove(0);
			if (temp == null) {
				throw new NullPointerException();
			}
			completed.add(index, temp);
			index++;
		}
	}

	Shape createShape(int type, String name, int score) {
		Shape localShape = new Shape();
		localShape.type = type;
		localShape.name = name;
		localShape.score = score;
		return localShape;
	}

	/**
	 * Scores f against every anchor in the table. Returns the type of the best match (1, 2 or 3),
	 * 0 when nothing fits or the stroke is ruled out, and -1 when there is no table. Each accepted
	 * candidate is added to f as a hint, not only the winner.
	 */
	int recognizeShape(CurveFitter f) {
		long[] errors = new long[1];
		boolean success = false;
		errors[0] = 0L;
		int[] limits = {100, 156, 188};

		if (table == null) {
			return -1;
		}

		// recognize and joinPending advance pointCount once per stroke id they store in indices,
		// so a shape built from more than four strokes is rejected.
		if (f.pointCount > 4) {
			return 0;
		}

		int[] signs = {0, 0};
		long[] d1 = {0L, 0L};
		int counts = f.nodeCount();
		// a stroke that crosses itself is not a simple shape
		OUTERLOOP: {
			if (counts >= 5) {
				int r1 = 0;
				// Each segment (r1, r1 + 1) is tested against every later segment that shares no
				// node with it. When the inner loop runs out, r1 is set back to r2, so the next
				// outer pass starts one node further on.
				scan: while (r1 <= counts - 3) {
					Node2 point1 = f.getNode(r1);
					int r2 = r1 + 1;
					Node2 point2 = f.getNode(r2);
					r1 += 2;
					boolean cx;
					do {
						if (r1 > counts - 2) {
							r1 = r2;
							continue scan;
						}
						Node2 point3 = f.getNode(r1);
						r1++;
						Node2 point4 = f.getNode(r1);
						cx = CurveFitter.intersect(d1, signs, point1.x, point1.y, point2.x, point2.y, point3.x, point3.y, point4.x, point4.y, false);
					} while (!cx || d1[0] <= 1L || d1[0] >= 1024L || d1[1] <= 1L || d1[1] >= 1024L);
					success = true;
					break OUTERLOOP;
				}
				success = false;
			}
		}

		if (success) {
			return 0;
		}

		int count = f.nodeCount();
		if (count > 4) {
			Node2 z1 = f.getNode(0);
			Node2 z2 = f.getNode(1);
			Node2 z3 = f.getNode(count - 2);
			Node2 z4 = f.getNode(count - 1);

			// This applies when the end node is no farther from node 0 than node 1 is from the
			// second-to-last node, that is, when the stroke may have closed by running past its
			// start.
			if (z1 != null && z2 != null && z3 != null && z4 != null && CurveMath.span(z1, z4) <= CurveMath.span(z2, z3)) {
				long axis1_x = z2.x - z1.x;
				long axis1_y = z2.y - z1.y;
				long axis2_x = z4.x - z3.x;
				long axis2_y = z4.y - z3.y;
				long numer = (Node2.distance(z2, z1) >> 5) * (Node2.distance(z4, z3) >> 5);
				if (numer != 0) {
					// error is 1024 minus the dot product of the first and last segments, scaled
					// by their shortened lengths. Under 64 the two segments run nearly the same
					// way, so the overlapping start is folded in: the end node moves onto node 1
					// and node 0 is removed.
					long error = 1024 - CurveMath.div((axis1_x * axis2_x + axis1_y * axis2_y) << 10, numer);
					if (error < 64) {
						z4.x = z2.x;
						z4.y = z2.y;
						f.removeNode(0);
					}
				}
			}
		}

		// Fewer than three nodes cannot outline a closed shape.
		if (f.nodeCount() < 3) {
			return 0;
		}

		int winner = 0;
		int medial = 1000;
		CurveFitter copy = null;
		int best = -1;

		// Each anchor is tried on its own copy of f, so node removals for one anchor do not affect
		// the next. r1 also indexes limits, so the table can hold at most three entries.
		for (int r1 = 0; r1 < table.segments.size(); r1++) {
			Anchor den = table.segments.get(r1);
			// A fit is scored only when the reduced fitter has exactly den2 + 1 nodes.
			int den2 = den.table.segments;
			CurveFitter fitter = f.copy();
			int testLength = fitter.nodeCount();

			// remove concave nodes; a sharp concave corner rules the shape out
			boolean witness;
			// Repeats until four or fewer nodes remain or a full pass finds no concave node. After
			// each removal the scan restarts from node 1.
			outer: while (true) {
				int tl = fitter.nodeCount();
				if (tl <= 4) {
					witness = false;
					break;
				}

				for (int r2 = 1; r2 < tl; r2++) {
					int r22 = r2 - 1;
					int r23;
					// For the last node, the following neighbour wraps to node 1 rather than to
					// node 0.
					if (r2 == tl - 1) {
						r23 = 1;
					} else {
						r23 = r2 + 1;
					}

					Node2 A = fitter.getNode(r22);
					Node2 B = fitter.getNode(r2);
					Node2 C = fitter.getNode(r23);
					long bc_a_rel = CurveMath.cross(A.x, A.y, B.x, B.y, B.x, B.y, C.x, C.y);
					// The node is kept as convex when the cross product's sign agrees with the
					// winding: non-negative for clockwise, non-positive otherwise.
					if ((!fitter.clockwise || bc_a_rel >= 0L) && (fitter.clockwise || bc_a_rel <= 0L)) {
						continue;
					}

					long lc = ((long) fitter.curve.getLength()) << 10;

					long error = 0;

					if (lc != 0) {
						Node2 A2 = fitter.nodes.get(r22);
						Node2 B2 = fitter.nodes.get(r2);
						Node2 C2 = fitter.nodes.get(r23);
						long ra = CurveMath.round(CurveMath.nodeDistance(A2, B2));
						long rb = CurveMath.round(CurveMath.nodeDistance(C2, B2));
						// If either arm is shorter than 3072, error stays at zero and the concave
						// node is always removed.
						if (ra >= 3072L && rb >= 3072L) {
							long cos_angle = ((long) (A2.y - B2.y) * (C2.y - B2.y) + (long) (C2.x - B2.x) * (A2.x - B2.x)) << 10;
							long norm = (ra >> 5) * (rb >> 5);
							if (norm != 0L) {
								// error grows with the two arm lengths relative to the curve
								// length and with the cosine of the corner angle. Long arms
								// meeting at a sharp angle therefore score high.
								error = CurveMath.div(((ra + rb) >> 5) * ((CurveMath.div(cos_angle, norm) + 1024L) >> 5), lc) >> 1;
							}
						}
					}

					// A sharp concave corner ends the whole method with 0, not just the current
					// anchor.
					if (error >= 68L) {
						witness = true;
						break outer;
					}
					fitter.removeNode(r2);
					continue outer;
				}
				witness = false;
				break;
			}

			if (witness) {
				return 0;
			}

			int multiplier;
			switch (den.type) {
			case 1:
				if (fitter.pointCount > 3) {
					continue;
				}
				// Type 1 allows at most three strokes. Its cost is twice the complexity above the
				// limit plus the cost of reducing to den2 + 1 nodes, floored at zero.
				multiplier = ((f.complexity - settings.limit) << 1) + fitter.reductionCost(den2 + 1);
				if (multiplier < 0) {
					multiplier = 0;
				}
				break;
			case 2:
				if (fitter.pointCount > 4) {
					continue;
				}
				// Type 2 allows up to four strokes and counts the complexity excess only once.
				multiplier = f.complexity - settings.limit + fitter.reductionCost(den2 + 1);
				if (multiplier < 0) {
					multiplier = 0;
				}
				break;
			case 3:
				// Type 3 needs a single stroke that had at least four nodes before concave
				// removal.
				if (fitter.pointCount != 1 || testLength < 4) {
					continue;
				}
				fitter.reduceTo(den2 + 1);
				// The cost is eight times how far complexity stays below the limit, plus 16 -
				// sharpness for each interior node of the original f whose sharpness is under 16.
				// For example, sharpness 10 adds 6.
				multiplier = (fitter.settings.limit - fitter.complexity) << 3;
				for (int r2 = 1; r2 < f.nodeCount() - 1; r2++) {
					Node2 n = f.getNode(r2);
					if (n != null) {
						int sharpness = n.sharpness;
						if (sharpness < 16) {
							multiplier += 16 - sharpness;
						}
					}
				}
				if (multiplier < 0) {
					multiplier = 0;
				}
				break;
			default:
				continue;
			}

			if (fitter.nodeCount() == den2 + 1) {
				fitter.normalize();
				long error = fitter.fitError(den, errors);
				long k = errors[0];
				// fit is the error in units of 1024. A negative result is replaced by 9999 so it
				// can never pass.
				int fit = (int) (error >> 10);
				if (fit < 0) {
					fit = 9999;
				}

				// A secondary error k above 300 adds k - 128 to the fit; k = 400 adds 272.
				if (k > 300) {
					fit = (int) (k - 128 + fit);
				}

				int total = fit + multiplier;
				if (total < 100) {
					// Worked case: fit 40 and multiplier 20 give total 60. A raw deviation of
					// 81920 becomes 80, halved to 40, so score is 100, which is accepted if
					// limits[r1] exceeds 40.
					int deviation = (int) (fitter.deviation(null) >> 10);
					if (total < 100) {
						deviation >>= 1;
					}
					int score = total + deviation;

					// Acceptance needs a score under 230 and a deviation under this anchor's cap.
					if (score < 230 && deviation < limits[r1]) {
						Shape s = new Shape();
						int type = den.type;
						s.type = type;
						s.closed = true;
						s.score = score;
						switch (type) {
						case 1: s.name = "TRIG"; break;
						case 2: s.name = "PARA"; break;
						case 3: s.name = "ELLI"; break;
						default: break;
						}
						// The origin is read before denormalize runs, and those values are passed
						// to setOrigin.
						int xx = fitter.originX;
						int yy = fitter.originY;
						fitter.denormalize();
						s.setNodes(fitter.nodes, true);
						s.clockwise = f.clockwise;
						s.setOrigin(xx, yy);
						s.setAnchor(den, fitter.settings.snap);
						f.addHint(s);
						// The lowest score wins. A tie keeps the earlier anchor.
						if (medial > score) {
							winner = den.type;
							medial = score;
							copy = fitter;
							best = r1;
						}
					}
				}
			}
		}

		// When a shape was found, the POLY (6) and CURV (7) hints already on f are dropped.
		if (best != -1 && copy != null) {
			f.removeHintType(6);
			f.removeHintType(7);
		} else {
			winner = 0;
		}
		return winner;
	}

	/**
	 * Ellipse-only test for strokes without corners. Returns 3 when any type 3 anchor scores under
	 * 175, 0 otherwise, and -1 with no table. Only fitters holding at most one stroke id are
	 * tested.
	 */
	int recognizeEllipse(CurveFitter f) {
		long[] errors = new long[1];
		errors[0] = 0;

		if (table == null) {
			return -1;
		}
		int count = f.pointCount;
		if (count > 1) {
			return 0;
		}
		if (count > 4) {
			return 0;
		}
		int l = 0;
		for (int r1 = 0; r1 < table.segments.size(); r1++) {
			Anchor s = table.segments.get(r1);
			if (s.type != 3) {
				continue;
			}
			int vertices = s.table.segments;
			CurveFitter test = f.copy();
			if (test == null) {
				return 0;
			}
			int r2 = vertices + 1;

			// reduceTo may stop short of r2 nodes, in which case this anchor is skipped.
			test.reduceTo(r2);

			if (test.nodeCount() == r2) {
				test.normalize();
				long error = test.fitError(s, errors);
				long k = errors[0];
				int fit = (int) (error >> 10);

				if (fit < 0) {
					fit = 9999;
				}

				if (fit < 64) {
					long deviation = test.deviation(errors);
					long k2 = errors[0];

					// The score adds the fit, the deviation in units of 1024 and half the fitter's
					// penalty. For example, fit 30, deviation 61440 (60) and penalty 40 give 110,
					// which passes.
					int score = fit + (int) (deviation >> 10) + (test.penalty >> 1);
					if (score < 175) {
						Shape copy = new Shape();
						copy.type = s.type;
						copy.score = score;
						int xx = test.originX;
						int yy = test.originY;
						test.denormalize();
						copy.setNodes(test.nodes, true);
						copy.clockwise = f.clockwise;
						copy.setOrigin(xx, yy);
						copy.setAnchor(s, test.settings.snap);
						// Every passing anchor adds its own hint and removes the CURV hint. No
						// best match is tracked here.
						f.addHint(copy);
						f.removeHintType(7);
						l = 3;
					}
				}
			}
		}
		return l;
	}

	/**
	 * Appends every pending fitter to completed in order, empties pending, and returns the
	 * completed count. recognize uses that count as the number of output records.
	 */
	int flush() {
		for (CurveFitter copy : pending) {
			completed.add(copy);
		}
		pending.clear();
		return completed.size();
	}

	/**
	 * A stroke whose curve length is under 7 becomes a POINT hint (type 8) at the curve origin and
	 * goes straight to completed.
	 */
	boolean recognizePoint(CurveFitter f) {
		if (f.curve.getLength() < 7) {
			Shape copy = createShape(8, "POINT", 0);
			copy.pointCount = 1;
			copy.points = new int[2];
			copy.points[0] = f.curve.origin.getX();
			copy.points[1] = f.curve.origin.getY();
			f.addHint(copy);
			enqueue(f, true);
			return true;
		}
		return false;
	}

	/**
	 * Tries to combine the new fitter c with earlier pending fitters, newest first, either into an
	 * arrow or by joining end points. On success c takes the earlier fitter's stroke ids, and that
	 * fitter leaves pending. The scan then continues, so c may absorb several strokes in one call.
	 * sub turns on the arrow tests.
	 */
	void joinPending(CurveFitter c, boolean sub) {
		if (pending.isEmpty()) {
			return;
		}

		int d = pending.size() - 1;
		while (d >= 0 && d < pending.size()) {
			CurveFitter tested = pending.get(d);
			if (tested == null) {
				break;
			}
			int flags = tested.flags;
			// CURV fitters (flag 7) never join.
			if (flags == 7) {
				d--;
				continue;
			}
			long[] d2 = {0L, 0L};
			long[] d1 = {0L, 0L};
			int[] sign2 = {0, 0};
			int[] sign1 = {0, 0};
			boolean reached;

			joined: {
				noJoin: {
					// Fitters that already hold 32 stroke ids are left alone, which matches the
					// 32-id cap applied when ids are copied below.
					if (tested.pointCount < 32 && flags != 7) {
						if (sub) {
							// Here tested's node 0 is taken as the tip and node 1 as the tail, and
							// c's three nodes as wing, apex, wing.
							if (flags == 4) {
								// a three-point head at the tip of an existing arrow
								double[] head1 = new double[4];
								double[] head2 = new double[4];
								tested.nodeCount();
								boolean arrow = false;
								if (c.nodeCount() == 3) {
									Node2 tail = tested.getNode(1);
									Node2 tip = tested.getNode(0);
									if (tail != null && tip != null) {
										Node2 wing1 = c.getNode(0);
										Node2 apex = c.getNode(1);
										Node2 wing2 = c.getNode(2);
										// The segment between the wing ends must not cross the
										// tail-to-tip segment.
										if (wing1 != null && wing2 != null && apex != null
												&& !CurveMath.crosses(tail, tip, wing1, wing2)) {
											long near = CurveMath.round(CurveMath.distance(tip.x, tip.y, apex.x, apex.y));
											long shaft = CurveMath.round(CurveMath.distance(tip.x, tip.y, tail.x, tail.y));
											if (shaft != 0L) {
												// ratio is the apex distance relative to the
												// tail-to-tip length. The apex must be within 46000
												// of the tip, with ratio at most 220.
												long ratio = CurveMath.div(near, shaft);
												if (near <= 46000L && ratio <= 220L && CurveMath.angleInfo(head1, apex, tail, wing1)
														&& CurveMath.angleInfo(head2, apex, tail, wing2)) {
													long sin1 = CurveMath.round(head1[1]);
													long side1 = CurveMath.round(head1[0]);
													long len1 = CurveMath.round(head1[3]);
													long sin2 = CurveMath.round(head2[1]);
													long side2 = CurveMath.round(head2[0]);
													long dir = CurveMath.round(head2[2]);
													long len2 = CurveMath.round(head2[3]);
													// Both wings need a sine of at least 128 and must
													// lie on opposite sides (side values of opposite
													// sign, or zero). They may differ by at most 32000
													// in length and 512 in sine.
													if (sin1 >= 128L && sin2 >= 128L && side1 * side2 <= 0L
															&& Math.abs(len1 - len2) <= 32000L
															&& Math.abs(sin1 - sin2) <= 512L) {
														// sin is the mean of the two sines, and cos is
														// derived so that sin² + cos² = 1048576, the square
														// of 1024. For example, sin 512 gives cos 886.
														long sin = (sin1 + sin2) >> 1;
														CurveMath.buildDoubleArrow(tested, c, dir, (len1 + len2) >> 1, sin,
																(long) Math.sqrt(1048576L - sin * sin), false);
														c.flags = 5;
														c.label = "ARR2_x1";
														arrow = true;
													}
												}
											}
										}
									}
								}
								if (arrow) {
									reached = true;
									break joined;
								}

								// a four-point (closed) head at the tip of an existing arrow
								double[] head3 = new double[4];
								double[] head4 = new double[4];
								tested.nodeCount();
								boolean arrow2 = false;
								if (c.nodeCount() == 4) {
									Node2 tail = tested.getNode(1);
									Node2 tip = tested.getNode(0);
									if (tail != null && tip != null) {
										// Each of c's first three nodes is tried as the apex, with
										// the other two as wings. A null node or a crossing ends
										// the search, and the first apex that passes wins.
										for (int r1 = 0; r1 < 3; r1++) {
											Node2 wing1 = c.getNode((r1 + 1) % 3);
											Node2 apex = c.getNode(r1);
											Node2 wing2 = c.getNode((r1 + 2) % 3);
											if (wing1 == null || wing2 == null || apex == null) {
												break;
											}
											if (CurveMath.crosses(tail, tip, wing1, wing2)) {
												break;
											}
											long near = CurveMath.round(CurveMath.distance(tip.x, tip.y, apex.x, apex.y));
											long shaft = CurveMath.round(CurveMath.distance(tip.x, tip.y, tail.x, tail.y));
											if (shaft != 0L) {
												long ratio = CurveMath.div(near, shaft);
												if (near <= 46000L && ratio <= 220L && CurveMath.angleInfo(head3, apex, tail, wing1)
														&& CurveMath.angleInfo(head4, apex, tail, wing2)) {
													long sin1 = CurveMath.round(head3[1]);
													long side1 = CurveMath.round(head3[0]);
													long len1 = CurveMath.round(head3[3]);
													long sin2 = CurveMath.round(head4[1]);
													long side2 = CurveMath.round(head4[0]);
													long dir = CurveMath.round(head4[2]);
													long len2 = CurveMath.round(head4[3]);
													if (sin1 >= 128L && sin2 >= 128L && side1 * side2 <= 0L
															&& Math.abs(len1 - len2) <= 32000L
															&& Math.abs(sin1 - sin2) <= 512L) {
														long sin = (sin1 + sin2) >> 1;
														CurveMath.buildDoubleArrow(tested, c, dir, (len1 + len2) >> 1, sin,
																(long) Math.sqrt(1048576L - sin * sin), true);
														c.flags = 5;
														c.label = "ARR2_x2";
														arrow2 = true;
														break;
													}
												}
											}
										}
									}
								}
								if (arrow2) {
									reached = true;
									break joined;
								}
							}

							// a two-point shaft drawn after a head
							double[] head1 = new double[4];
							double[] head2 = new double[4];
							int p = tested.nodeCount();
							boolean single = false;
							// c must be a single segment, and tested must have at least three
							// nodes. The shorter of tested's two end segments is taken as the
							// wing, and the node where it meets the rest of tested as the apex.
							shaftCheck: if (c.nodeCount() == 2 && p >= 3) {
								Node2 shaftStart = c.getNode(0);
								Node2 shaftEnd = c.getNode(1);
								if (shaftStart != null && shaftEnd != null) {
									long shaftLength = c.segmentLength(0);
									long wingLength = tested.segmentLength(0);
									int lastIndex = p - 2;
									long lastLength = tested.segmentLength(lastIndex);
									boolean atStart = wingLength < lastLength;
									Node2 inner;
									Node2 outer;
									long nextLength;
									Node2 apex;
									if (atStart) {
										nextLength = tested.segmentLength(1);
										apex = tested.getNode(1);
										inner = tested.getNode(2);
										outer = tested.getNode(0);
										if (apex == null || inner == null || outer == null) {
											break shaftCheck;
										}
									} else {
										int innerIndex = p - 3;
										nextLength = tested.segmentLength(innerIndex);
										apex = tested.getNode(lastIndex);
										inner = tested.getNode(innerIndex);
										p--;
										outer = tested.getNode(p);
										if (apex == null || inner == null || outer == null) {
											break shaftCheck;
										}
										wingLength = lastLength;
									}
									if (wingLength != 0L && shaftLength != 0L && nextLength != 0L) {
										long abs = Math.abs(wingLength - shaftLength);
										long lengthSum = wingLength + shaftLength;
										// The wing and c's segment must match within a relative
										// difference of 256, and each must be at most 600 relative
										// to the segment next to the wing.
										if (CurveMath.div(abs, lengthSum) <= 256L && CurveMath.div(wingLength, nextLength) <= 600L
												&& CurveMath.div(shaftLength, nextLength) <= 600L) {
											long near = CurveMath.round(CurveMath.distance(apex.x, apex.y, shaftStart.x, shaftStart.y));
											long far = CurveMath.round(CurveMath.distance(apex.x, apex.y, shaftEnd.x, shaftEnd.y));
											long ratio1 = CurveMath.div(near, nextLength);
											long ratio2 = CurveMath.div(far, nextLength);
											// The apex must lie near one end of c: within 46000 of
											// it, with a ratio of at most 220 to the neighbouring
											// segment.
											if (near <= 46000L && ratio1 <= 220L || far <= 46000L && ratio2 <= 220L) {
												// shaftStart becomes whichever end of c is farther
												// from the apex (the second end on a tie), and the
												// second angle is measured against it.
												if (far >= near) {
													shaftStart = shaftEnd;
												}
												if (CurveMath.angleInfo(head1, apex, inner, outer)
														&& CurveMath.angleInfo(head2, apex, inner, shaftStart)) {
													long sin1 = CurveMath.round(head1[1]);
													long side1 = CurveMath.round(head1[0]);
													double len1 = head1[3];
													long sin2 = CurveMath.round(head2[1]);
													long side2 = CurveMath.round(head2[0]);
													long dir = CurveMath.round(head2[2]);
													double len2 = head2[3];
													if (sin1 >= 128L && sin2 >= 128L && side1 * side2 <= 0L) {
														// halfLength, the mean of the wing length and c's
														// segment length, is stored as the length of each
														// rebuilt link.
														long halfLength = lengthSum >> 1;
														long sin = (sin1 + sin2) >> 1;
														long cos = (long) Math.sqrt(1048576L - sin * sin);
														// Reversing puts the wing end last, so the copy
														// below ends at the apex.
														if (atStart) {
															tested.reverse();
														}
														// rebuild c as the shaft followed by a regular head
														int oldCount = c.nodeCount();
														// All of c's own nodes are removed. Its segment
														// survives only through halfLength and the chosen
														// angle.
														for (int r1 = 0; r1 < oldCount; r1++) {
															c.removeNode(c.nodeCount() - 1);
														}
														Node2 last = null;
														// Every node of tested except the outer wing end is
														// copied, so last ends up as the apex copy.
														for (int r1 = 0; r1 < tested.nodeCount() - 1; r1++) {
															last = new Node2();
															last.set(tested.getNode(r1));
															c.nodes.add(last);
														}
														int innerX = inner.x;
														int apexX = apex.x;
														int innerY = inner.y;
														int apexY = apex.y;
														// The wing point lies along the apex-to-inner
														// direction, scaled by halfLength / dir. It is then
														// rotated about the apex by (sin, cos) for one wing
														// and by (sin, -cos) for the other.
														int px = (int) ((innerX - apexX) * halfLength / dir + apexX);
														int py = (int) ((innerY - apexY) * halfLength / dir + apexY);
														Node2 left = new Node2();
														left.x = px;
														left.y = py;
														c.nodes.add(left);
														CurveMath.rotate(apex, left, sin, cos);
														Node2.link(last, left, 0, halfLength);
														// The path returns to the apex between the wings, so
														// c ends with apex, wing, apex, wing. The prev and
														// next links and lengths of each new node are set by
														// hand.
														Node2 centre = new Node2();
														centre.x = apex.x;
														centre.y = apex.y;
														c.nodes.add(centre);
														left.next = centre;
														left.nextType = 0;
														left.nextLength = halfLength;
														centre.prev = left;
														centre.prevType = 0;
														centre.prevLength = halfLength;
														Node2 right = new Node2();
														right.x = px;
														right.y = py;
														c.nodes.add(right);
														CurveMath.rotate(apex, right, sin, -cos);
														centre.next = right;
														centre.nextType = 0;
														centre.nextLength = halfLength;
														right.prev = centre;
														right.prevType = 0;
														right.prevLength = halfLength;
														c.flags = 4;
														c.label = "ARR1_1";
														single = true;
													}
												}
											}
										}
									}
								}
							}
							if (single) {
								reached = true;
								break joined;
							}

							// a three-point head drawn after a shaft
							double[] head3 = new double[4];
							double[] head4 = new double[4];
							int p1 = tested.nodeCount();
							boolean arrow3 = false;
							// c's three nodes are wing, apex, wing, and tested needs at least two
							// nodes.
							if (c.nodeCount() == 3 && p1 >= 2) {
								Node2 start = tested.getNode(0);
								int endIndex = p1 - 1;
								Node2 end = tested.getNode(endIndex);
								if (start != null && end != null) {
									Node2 wing1 = c.getNode(0);
									Node2 apex = c.getNode(1);
									Node2 wing2 = c.getNode(2);
									if (wing1 != null && wing2 != null && apex != null) {
										long toStart = CurveMath.round(CurveMath.distance(start.x, start.y, apex.x, apex.y));
										long toEnd = CurveMath.round(CurveMath.distance(end.x, end.y, apex.x, apex.y));
										long length = CurveMath.round(CurveMath.distance(end.x, end.y, start.x, start.y));
										if (length != 0L) {
											long ratio1 = CurveMath.div(toStart, length);
											long ratio2 = CurveMath.div(toEnd, length);
											// The apex must lie within a ratio of 200 of one of
											// tested's ends, relative to tested's end-to-end
											// length. tested is then reversed so that end comes
											// last.
											if (ratio1 <= 200L || ratio2 <= 200L) {
												if (toStart < toEnd) {
													tested.reverse();
												}
												p1 -= 2;
												Node2 before = tested.getNode(p1);
												Node2 last = tested.getNode(endIndex);
												if (before != null && last != null) {
													if (!CurveMath.crosses(before, last, wing1, wing2)
															&& CurveMath.angleInfo(head3, apex, before, wing1)
															&& CurveMath.angleInfo(head4, apex, before, wing2)) {
														long sin1 = CurveMath.round(head3[1]);
														long side1 = CurveMath.round(head3[0]);
														long len1 = CurveMath.round(head3[3]);
														double wingLength = head3[3];
														long sin2 = CurveMath.round(head4[1]);
														long side2 = CurveMath.round(head4[0]);
														long dir = CurveMath.round(head4[2]);
														long len2 = CurveMath.round(head4[3]);
														double proportion = wingLength / head4[3];
														// The two wing lengths may differ by at most a
														// factor of two in either direction.
														if (sin1 >= 128L && sin2 >= 128L && side1 * side2 <= 0L && !(proportion > 2.0)
																&& !(proportion < 0.5) && Math.abs(sin1 - sin2) <= 512L) {
															long sin = (sin1 + sin2) >> 1;
															CurveMath.buildArrow(tested, c, before, apex, dir, (len1 + len2) >> 1, sin,
																	(long) Math.sqrt(1048576L - sin * sin), false);
															c.flags = 4;
															c.label = "ARR1_1";
															arrow3 = true;
														}
													}
												}
											}
										}
									}
								}
							}
							if (arrow3) {
								reached = true;
								break joined;
							}

							// a four-point (closed) head drawn after a shaft
							double[] head5 = new double[4];
							double[] head6 = new double[4];
							int p2 = tested.nodeCount();
							boolean arrow4 = false;
							// Uses the same apex search as the closed double head, but measured
							// from tested's ends, reversing tested so the end nearer the apex
							// comes last.
							if (c.nodeCount() == 4) {
								Node2 start = tested.getNode(0);
								int endIndex = p2 - 1;
								Node2 end = tested.getNode(endIndex);
								if (start != null && end != null) {
									for (int r1 = 0; r1 < 3; r1++) {
										Node2 wing1 = c.getNode((r1 + 1) % 3);
										Node2 apex = c.getNode(r1);
										Node2 wing2 = c.getNode((r1 + 2) % 3);
										if (wing1 == null || wing2 == null || apex == null || CurveMath.crosses(start, end, wing1, wing2)) {
											break;
										}
										long toStart = CurveMath.round(CurveMath.distance(start.x, start.y, apex.x, apex.y));
										long toEnd = CurveMath.round(CurveMath.distance(end.x, end.y, apex.x, apex.y));
										long length = CurveMath.round(CurveMath.distance(end.x, end.y, start.x, start.y));
										if (length == 0L) {
											break;
										}
										long ratio1 = CurveMath.div(toStart, length);
										long ratio2 = CurveMath.div(toEnd, length);
										if (toStart <= 46000L && ratio1 <= 220L || toEnd <= 46000L && ratio2 <= 220L) {
											if (toStart < toEnd) {
												tested.reverse();
											}
											start = tested.getNode(p2 - 2);
											end = tested.getNode(endIndex);
											if (start == null || end == null) {
												break;
											}
											if (CurveMath.angleInfo(head5, apex, start, wing1) && CurveMath.angleInfo(head6, apex, start, wing2)) {
												long sin1 = CurveMath.round(head5[1]);
												long side1 = CurveMath.round(head5[0]);
												long len1 = CurveMath.round(head5[3]);
												long sin2 = CurveMath.round(head6[1]);
												long side2 = CurveMath.round(head6[0]);
												long dir = CurveMath.round(head6[2]);
												long len2 = CurveMath.round(head6[3]);
												if (sin1 >= 128L && sin2 >= 128L && side1 * side2 <= 0L
														&& Math.abs(len1 - len2) <= 32000L && Math.abs(sin1 - sin2) <= 512L) {
													long sin = (sin1 + sin2) >> 1;
													CurveMath.buildArrow(tested, c, start, apex, dir, (len1 + len2) >> 1, sin,
															(long) Math.sqrt(1048576L - sin * sin), true);
													c.flags = 4;
													c.label = "ARR1_2";
													arrow4 = true;
													break;
												}
											}
										}
									}
								}
							}
							if (arrow4) {
								reached = true;
								break joined;
							}
						}

						// join strokes whose end points meet
						if (tested.flags != 4 && c.flags != 4) {
							int a = c.settings.threshold;
							Curve c1 = tested.curve;
							Curve c2 = c.curve;
							int e1 = tested.nodes.size();
							int e2 = c.nodes.size();
							Node2 em1 = tested.nodes.get(0);
							int last = e1 - 1;
							Node2 en1 = tested.nodes.get(last);
							Node2 em2 = c.nodes.get(0);
							Node2 en2 = c.nodes.get(e2 - 1);

							int minr;
							int r;
							// Each of the four end pairings is measured by Manhattan distance.
							// Only pairings under the threshold count, and the closest one wins,
							// coded 1 for start-start, 2 for c's end to tested's start, 4 for
							// tested's end to c's start and 8 for end-end. For example, starts at
							// (100, 100) and (103, 98) give 5, which is case 1 if under the
							// threshold.
							int r4 = Math.abs(em2.x - em1.x);
							r4 += Math.abs(em2.y - em1.y);
							if (r4 < a) {
								minr = r4;
								r = 1;
							} else {
								minr = Integer.MAX_VALUE;
								r = 0;
							}

							r4 = Math.abs(en2.x - em1.x);
							r4 += Math.abs(en2.y - em1.y);
							if (r4 < a && r4 < minr) {
								minr = r4;
								r = 2;
							}

							r4 = Math.abs(em2.x - en1.x);
							r4 += Math.abs(em2.y - en1.y);
							if (r4 < a && r4 < minr) {
								minr = r4;
								r = 4;
							}

							r4 = Math.abs(en2.x - en1.x);
							r4 += Math.abs(en2.y - en1.y);
							if (r4 < a && r4 < minr) {
								r = 8;
							}

							// orient both strokes so that tested ends where c starts
							switch (r) {
							// Case 4 already has the wanted orientation. If no pairing is under
							// the threshold, there is no join.
							case 1:
								tested.reverse();
								break;
							case 2:
								c.reverse();
								tested.reverse();
								break;
							case 4:
								break;
							case 8:
								c.reverse();
								break;
							default:
								break noJoin;
							}

							int p = e1 - 2;
							Node2 em1p = tested.nodes.get(p);
							Node2 en1p = tested.nodes.get(last);
							Node2 em2p = c.nodes.get(0);
							Node2 en2p = c.nodes.get(1);

							if (em1p != null && en1p != null && em2p != null && en2p != null) {
								long length1 = tested.segmentLength(p);
								long length2 = c.segmentLength(0);
								// prod is the dot product of tested's last segment and c's first
								// segment. ratio doubles it and divides by the product of their
								// lengths.
								int prod = (en2p.x - em2p.x) * (en1p.x - em1p.x) + (en2p.y - em2p.y) * (en1p.y - em1p.y);
								double ratio = (double) (prod + prod) / length1 / length2;
								double rest = 0.0;
								boolean straight;
								if (!(ratio < 0.0)) {
									double remainder = 1.0 - ratio;
									if (!(remainder < 0.0)) {
										rest = remainder;
									}
									// The join counts as straight when ratio is non-negative and 1
									// - ratio, floored at zero, is under 16/1024. ratio 0.99 gives
									// 10.24, which counts.
									straight = rest * 1024.0 < 16;
								} else {
									straight = false;
								}
								if (straight) {
									if (CurveFitter.merge(c, tested, true)) {
										// After merging, two nodes are removed from c at index
										// last, tested's former final index.
										c.removeNode(last);
										c.removeNode(last);
										reached = true;
										break joined;
									}
								} else if (CurveFitter.intersect(d2, sign2, em1p.x, em1p.y, en1p.x, en1p.y, em2p.x, em2p.y, en2p.x, en2p.y, true)
										&& (Math.abs(1024L - d2[0]) <= 350L && Math.abs(d2[1]) <= 350L)) {
									// The two end lines, extended, must cross with tested's
									// position within 350 of 1024 and c's position within 350 of
									// 0. A d2[0] below 1024 leads to trimming tested, and a d2[1]
									// above 0 leads to trimming c. When neither holds, found stays
									// false and both ends are extended to the crossing instead.
									// For example, d2 = (900, 120) trims both.
									int l1 = c1.length;
									int l2 = c2.length;
									boolean found;
									if (d2[0] < 1024L || d2[1] > 0L) {
										if (d2[0] < 1024L || d2[1] < 0L) {
											if (d2[0] > 1024L || d2[1] > 0L) {
												if (d2[0] > 1024L || d2[1] < 0L) {
													break noJoin;
												}
												// both strokes overshoot: look for a crossing of their halves
												int half1 = l1 >> 1;
												int half2 = l2 >> 1;
												l1 -= 2;
												int r2 = 0;
												boolean good = false;
												for (; l1 >= half1; l1--) {
													int i1 = l1 * 2;
													for (r2 = 0; r2 < half2; r2++) {
														int i2 = r2 * 2;
														int[] coords1 = c1.coords;
														int[] coords2 = c2.coords;
														if (CurveFitter.intersect(d1, sign1, coords1[i1], coords1[i1 + 1], coords1[i1 + 2], coords1[i1 + 3],
																coords2[i2], coords2[i2 + 1], coords2[i2 + 2], coords2[i2 + 3], false)
																&& d1[0] >= 0L && d1[0] <= 1024L && d1[1] >= 0L && d1[1] <= 1024L) {
															good = true;
															break;
														}
													}
													// r2 below half2 means the inner loop stopped on a
													// hit.
													if (r2 < half2) {
														break;
													}
												}
												if (!good) {
													found = false;
												} else {
													if (!tested.truncate(l1, false) || !c.truncate(r2, true)
															|| (!tested.applyIntersection(sign1[0], sign1[1]) || !CurveFitter.merge(c, tested, true))) {
														break noJoin;
													}
													c.removeNode(last);
													c.removeNode(e1);
													found = true;
												}
											} else {
												// Only tested is trimmed. Its raw coordinates are
												// searched from the end for a segment that crosses
												// c's first segment within tested's own segment.
												Node2 first = c.nodes.get(0);
												Node2 second = c.nodes.get(1);
												l1 -= 2;
												int r1;
												for (r1 = l1 * 2; r1 >= 0; r1 -= 2) {
													int[] coords1 = c1.coords;
													if (CurveFitter.intersect(d1, sign1, coords1[r1], coords1[r1 + 1], coords1[r1 + 2],
															coords1[r1 + 3], first.x, first.y, second.x, second.y, false)
															&& d1[0] >= 0L && d1[0] <= 1024L) {
														break;
													}
												}
												if (r1 < 0) {
													found = false;
												} else {
													if (!tested.truncate(r1, false)) {
														break noJoin;
													}
													// e1 is refreshed after truncation, so the node
													// removals below use the shortened count.
													e1 = tested.nodes.size();
													if (!tested.applyIntersection(sign1[0], sign1[1]) || !CurveFitter.merge(c, tested, true)) {
														break noJoin;
													}
													c.removeNode(e1 - 1);
													c.removeNode(e1);
													found = true;
												}
											}
										} else {
											// Only c is trimmed. Its raw segments are searched
											// from its start for one that crosses tested's last
											// segment within c's own segment.
											Node2 before = tested.nodes.get(p);
											Node2 end = tested.nodes.get(last);
											l2--;
											int limit = l2 * 2;
											int r1;
											for (r1 = 0; r1 < limit; r1 += 2) {
												int[] coords2 = c2.coords;
												if (CurveFitter.intersect(d1, sign1, before.x, before.y, end.x, end.y, coords2[r1], coords2[r1 + 1],
														coords2[r1 + 2], coords2[r1 + 3], false) && d1[1] >= 0L && d1[1] <= 1024L) {
													break;
												}
											}
											if (r1 >= limit) {
												found = false;
											} else {
												if (!c.truncate(r1, true) || !tested.applyIntersection(sign1[0], sign1[1]) || !CurveFitter.merge(c, tested, true)) {
													break noJoin;
												}
												c.removeNode(last);
												c.removeNode(e1);
												found = true;
											}
										}
									} else {
										found = false;
									}
									if (found) {
										reached = true;
										break joined;
									}
									// Fallback when no trimming crossing was found: both ends are
									// extended to the line crossing computed earlier.
									if (tested.applyIntersection(sign2[0], sign2[1]) && CurveFitter.merge(c, tested, true)) {
										c.removeNode(e1 - 1);
										c.removeNode(e1);
										reached = true;
										break joined;
									}
								}
							}
						}
					}
				}
				reached = false;
			}

			if (reached) {
				// c takes over the stroke ids of the joined stroke
				int r3 = 0;
				while (true) {
					int count = tested.pointCount;
					if (r3 >= count) {
						break;
					}
					int target = c.pointCount;
					if (target < 32) {
						c.indices[target] = tested.indices[count - r3 - 1];
						target++;
						c.pointCount = target;
					}
					r3++;
				}
				pending.remove(d);
			}
			d--;
		}
	}

	/**
	 * Input is x, y pairs with 0xFFFFFFFF (-1) between strokes, and the array is scaled in place.
	 * Returns a flat array of shape records, or null in three cases: the drawing spans under 20
	 * units, nothing is completed, or some first hint is not an ellipse with 3 or 6 params, a type
	 * 1, 2 or 4 shape, or a type 6 with at most two points.
	 */
	public int[] recognize(int[] abc) {

		int n = abc.length;
		int min_x = Integer.MAX_VALUE, min_y = Integer.MAX_VALUE, max_x = Integer.MIN_VALUE, max_y = Integer.MIN_VALUE;
		int start = 0;
		int res;
		int divisor;

		// Bounding box over all points. A pair is skipped when its x value is the delimiter.
		for (int r = 0; r < n; r += 2) {
			if (abc[r] == 0xFFFFFFFF) { // stroke delimiter
				continue;
			}
			if (abc[r] < min_x) {
				min_x = abc[r];
			}
			if (abc[r] > max_x) {
				max_x = abc[r];
			}
			if (abc[r + 1] < min_y) {
				min_y = abc[r + 1];
			}
			if (abc[r + 1] > max_y) {
				max_y = abc[r + 1];
			}
		}

		divisor = Math.max(max_x - min_x, max_y - min_y);
		if (divisor < 20) {
			return null;
		}
		// res is an integer zoom of 1 or 2. An extent of 80 gives 200 / 80 = 2, 150 gives 1, and
		// 250 gives 0, which is raised to 1. Output coordinates are divided by res again.
		res = 200 / divisor;
		if (res < 1) {
			res = 1;
		}

		if (res > 2) {
			res = 2;
		}

		for (int r = 0; r < n; r += 2) {
			if (abc[r] == 0xFFFFFFFF) { // stroke delimiter
				// A delimiter right at the start of a stroke marks an empty stroke, which is
				// skipped.
				if (start == r) {
					start = r + 2;
					continue;
				}
			} else {
				abc[r] *= res;
				abc[r + 1] *= res;
				if (r + 2 < n) {
					continue;
				}
				// For the final pair, r is moved past it so the count below includes it. For
				// example, two points followed by a delimiter at r = 4, with start 0, give i = 2.
				r += 2; // point past the end
			}

			int i = (r - start) / 2;
			if (i >= 1) {
				long d = settings.scale;
				CurveFitter t = new CurveFitter();
				// The curve is built from i pairs beginning at start, using log2 of the shared
				// scale.
				long lg = CurveMath.log2(d);
				t.curve = new Curve(i, abc, start, lg);
				t.scale = d;
				t.indices[t.pointCount++] = nextId;
				nextId++;
				// One settings object is shared by every fitter, and these flags are reset before
				// each stroke.
				settings.snap = true;
				settings.combine = false;
				settings.immediate = false;
				t.settings = settings;

				// A curve whose length exceeds 1024 is kept as a CURV (flag 7) and completed at
				// once, without further tests.
				if (t.curve.length > 1024) {
					t.flags = 7;
					addCurve(t);
					completed.add(t);
					completed.size();
				} else {
					int prevCount = completed.size();
					t.init();
					boolean handled;
					done: {
						if (!recognizePoint(t)) {
							if (t.isValid()) {
								t.analyze();
								boolean misfit;
								// A too-complex stroke keeps a CURV hint and flag 7 but may still
								// match an anchor shape. If recognizeShape returns 0, misfit stays
								// set, and that suppresses the POLY hint later.
								if (t.complexity > settings.limit) {
									t.flags = 7;
									addCurve(t);
									// A fitter that cannot fit is completed as a curve after
									// pending is flushed.
									if (!t.canFit()) {
										flush();
										enqueue(t, true);
										handled = true;
										break done;
									}
									t.refine();
									int number = recognizeShape(t);
									if (number == -1) {
										handled = false;
										break done;
									}
									if (number != 0) {
										flush();
										enqueue(t, true);
										handled = true;
										break done;
									}
									misfit = true;
								} else {
									// Flag 6 marks a polygon candidate before classify runs.
									t.flags = 6;
									CurveMath.classify(t);
									misfit = false;
								}
								int flags = t.flags;
								// Joining runs unless the fitter is a CURV (7), has flag 4, or
								// immediate is set.
								if (flags != 7 && flags != 4 && !t.settings.immediate) {
									joinPending(t, true);
								}
								// After joining, flag 4 or 5 makes this fitter an arrow.
								if (handleArrow(t)) {
									handled = true;
								} else if (!t.hasCorners()) {
									t.refine();
									if (recognizeEllipse(t) != 0) {
										flush();
										enqueue(t, true);
									} else {
										// A stroke that matched no ellipse stays pending for later
										// strokes, so pending is trimmed first.
										trimPending();
										if (!misfit) {
											addPolygon(t, false);
										}
										enqueue(t, t.settings.immediate);
									}
									handled = true;
								} else {
									t.refine();
									// With corners, the fitter is completed whatever
									// recognizeShape finds, unless it returns -1. A POLY hint is
									// added when no shape matched and misfit is not set.
									int number = recognizeShape(t);
									if (number != -1) {
										if (number == 0 && !misfit) {
											addPolygon(t, false);
										}
										flush();
										enqueue(t, true);
										handled = true;
									} else {
										handled = false;
									}
								}
							} else {
								handled = false;
							}
						} else {
							handled = true;
						}
					}

					if (handled) {
						if (prevCount != completed.size()) {
							boolean combine = settings.combine;
						}
						completed.size();
					}
				}
			}
			// start moves past the delimiter, or past the end, for the next stroke.
			start = r + 2;
		}

		// Anything still pending is completed here, so every fitter yields a record.
		int total = flush();
		if (total > 0) {
			// Up to 20 ints are reserved per shape.
			int[] result = new int[total * 20]; // 20 integers per shape
			int s = 0;

			for (int q = 0; q < total; q++) {
				int count = completed.size();
				int pendingCount = pending.size();
				CurveFitter f;

				// flush has just emptied pending, so only this first branch is taken.
				if (q < count) {
					f = completed.get(q);
					f.finished = true;
				} else if (q < pendingCount + count) {
					f = pending.get(q - count);
					f.finished = false;
				} else {
					f = null;
				}

				if (f != null) {
					// Only the first hint of each fitter is output. Its arrays are copied into new
					// ones, so the rescaling below leaves the stored hint unchanged.
					Shape toAdd = f.hints.get(0);
					Shape copy;
					if (toAdd == null) {
						copy = null;
					} else {
						copy = new Shape();
						copy.type = toAdd.type;
						copy.score = toAdd.score;
						copy.name = toAdd.name;
						copy.idCount = toAdd.idCount;
						System.arraycopy(toAdd.ids, 0, copy.ids, 0, toAdd.idCount);
						copy.pointCount = toAdd.pointCount;
						copy.points = new int[toAdd.pointCount * 2];
						System.arraycopy(toAdd.points, 0, copy.points, 0, toAdd.pointCount * 2);
						if (toAdd.controls != null) {
							copy.controls = new int[toAdd.pointCount * 2];
							System.arraycopy(toAdd.controls, 0, copy.controls, 0, toAdd.pointCount * 2);
							copy.controlTypes = new int[toAdd.pointCount];
							System.arraycopy(toAdd.controlTypes, 0, copy.controlTypes, 0, toAdd.pointCount);
						}

						copy.paramCount = toAdd.paramCount;
						if (toAdd.paramCount > 0) {
							copy.params = new int[toAdd.paramCount];
							System.arraycopy(toAdd.params, 0, copy.params, 0, toAdd.paramCount);
						}

						copy.isNew = toAdd.isNew;
						copy.variant = toAdd.variant;
						copy.closed = toAdd.closed;
						copy.clockwise = toAdd.clockwise;
						copy.length = f.curve.getLength();
						// Values are rescaled by << 10 >> log2(scale), with a zero scale treated
						// as 1024. When that log is 10 the values stay the same; when it is 11
						// they are halved.
						long h3 = f.scale;
						if (h3 == 0) {
							h3 = 1024;
						}

						h3 = CurveMath.log2(h3);
						// For ellipses only the first three or four params are rescaled. With six
						// params the last two are left as they are.
						if (copy.type == 3) { // ellipse
							if (copy.paramCount == 3) {
								copy.params[0] = copy.params[0] << 10 >> (int) h3;
								copy.params[1] = copy.params[1] << 10 >> (int) h3;
								copy.params[2] = copy.params[2] << 10 >> (int) h3;
							} else if (copy.paramCount == 6) {
								copy.params[0] = copy.params[0] << 10 >> (int) h3;
								copy.params[1] = copy.params[1] << 10 >> (int) h3;
								copy.params[2] = copy.params[2] << 10 >> (int) h3;
								copy.params[3] = copy.params[3] << 10 >> (int) h3;
							}
						} else {
							for (int r = 0; r < copy.pointCount * 2; r++) {
								copy.points[r] = copy.points[r] << 10 >> (int) h3;
							}
						}
						copy.length = copy.length << 10 >> (int) h3;
						// isNew is cleared on the stored hint once it has been copied.
						toAdd.isNew = false;
					}

					if (copy != null) {
						// An ellipse record holds 3, paramCount and the params (the first four
						// divided by res, the last two raw when there are six). Types 1, 2, 4 and
						// 6 write type, point count times two, and the coordinates divided by res.
						// Any other hint, or a type 6 with more than two points, resets s and
						// stops the loop, so null is returned.
						if (copy.type != 6 || copy.pointCount <= 2) {
							if (copy.type == 3 && (copy.paramCount == 3 || copy.paramCount == 6)) { // ellipse
								result[s++] = copy.type;
								result[s++] = copy.paramCount;
								result[s++] = copy.params[0] / res;
								result[s++] = copy.params[1] / res;
								if (copy.paramCount == 3) {
									result[s++] = copy.params[2] / res;
								} else {
									result[s++] = copy.params[2] / res;
									result[s++] = copy.params[3] / res;
									result[s++] = copy.params[4];
									result[s++] = copy.params[5];
								}
								continue;
							}
							if (copy.type == 2
									|| copy.type == 4
									|| copy.type == 6
									|| copy.type == 1) {
								result[s++] = copy.type;
								result[s++] = copy.pointCount * 2;
								for (int r = 0; r < copy.pointCount * 2; r++) {
									result[s++] = copy.points[r] / res;
								}
								continue;
							}
						}
						s = 0;
						break;
					}
				}
			}

			// Only the filled part of result is returned.
			if (s > 0) {
				abc = new int[s];
				for (int r = 0; r < s; r++) {
					abc[r] = result[r];
				}
				return abc;
			}
			return null;
		}
		return null;
	}

	public void clear() {
		pending.clear();
		completed.clear();
	}

	/**
	 * Adds an arrow hint built from c's current nodes. Type 4 is named ARR1 and any other type
	 * ARR2, and the score is c.misfit.
	 */
	boolean addArrow(CurveFitter c, int type) {
		String name = type == 4 ? "ARR1" : "ARR2";
		Shape copy = createShape(type, name, c.misfit);
		copy.setNodes(c.nodes, false);
		c.addHint(copy);
		return true;
	}

	/**
	 * The score is eight times the room left under twice the margin. Margin 50 and misfit 30 give
	 * (100 - 30) * 8 = 560, and any misfit above 100 gives 0. The hint's points are the curve's
	 * own coordinate array, not a copy.
	 */
	boolean addCurve(CurveFitter c) {
		int err = settings.margin;
		err <<= 1;
		err = c.misfit > err ? 0 : err - c.misfit;
		err <<= 3;
		Shape copy = createShape(7, "CURV", err);
		copy.pointCount = c.curve.length;
		copy.points = c.curve.coords;
		c.addHint(copy);
		return true;
	}

	/**
	 * Adds a POLY hint named with the node count and scored as eight times the misfit. With snap
	 * on, nearly axis-aligned edges are straightened and the outline is made mirror-symmetric when
	 * that fits well enough. The adjusted points are then written back into c's nodes.
	 */
	boolean addPolygon(CurveFitter c, boolean ex) {
		int error = c.misfit;
		error <<= 3;
		Shape copy = createShape(6, "POLY" + "_" + c.nodes.size(), error);
		copy.setNodes(c.nodes, ex);
		copy.closed = c.fitted;

		if (settings.snap) {
			// snap nearly horizontal and vertical edges
			int a = 0;
			boolean snapY = false;
			boolean flag = false;
			boolean snapX = false;
			while (true) {
				int g = copy.pointCount;
				// After the last edge, a closed outline is re-closed. If the first edge was
				// snapped, its two points take the last point's y (or x), so that edge stays
				// straight. Otherwise the first point copies the last.
				if (a >= (g - 1) * 2) {
					if (copy.closed && g > 2) {
						int end = (g - 1) * 2;
						int[] hs = copy.points;
						if (snapY) {
							hs[1] = hs[3] = hs[end + 1];
						} else if (snapX) {
							hs[0] = hs[2] = hs[end];
						} else {
							hs[0] = hs[end];
							hs[1] = hs[end + 1];
						}
					}
					break;
				}
				int[] hs = copy.points;
				int x1 = hs[a], y1 = hs[a + 1];
				int x2 = hs[a + 2], y2 = hs[a + 3];
				int mx = (x1 + x2) / 2;
				int my = (y1 + y2) / 2;
				int l = x1 - x2;
				int b = y1 - y2;
				// Adding 0.5 makes len2 at least 0.5.
				double len2 = Math.sqrt(b * b + l * l) + .5;
				if (len2 == 0) {
					break;
				}
				double dx = l / len2;
				// An edge whose rise is under 0.18 of its length is made horizontal at its mid y,
				// unless the previous edge was just snapped horizontal. For example, (0, 0)-(100,
				// 10) gives 10 / 100.5 ≈ 0.1, so both y values become 5. Changes carry into the
				// next edge, which shares this end point.
				if (Math.abs(b / len2) < 0.18 && !flag) {
					hs[a + 3] = my;
					hs[a + 1] = my;
					if (a == 0) {
						snapY = true;
					}
					flag = true;
				} else {
					flag = false;
				}

				// A nearly vertical edge likewise takes its mid x; this test has no neighbour
				// rule.
				if (Math.abs(dx) < 0.18) {
					hs[a + 2] = mx;
					hs[a] = mx;
					if (a == 0) {
						snapX = true;
					}
				}
				a += 2;
			}

			// make the outline symmetric about its best axis
			int[] ax = {0, 0};
			double[] tangent2 = {0.0, 0.0};
			int line = copy.pointCount;
			long a12 = copy.length;
			long point_sq = 0L;
			fit: {
				if (a12 != 0L && line >= 3) {
					// mem holds four regions of line * 3 ints. symmetryError writes the two
					// current point lists at 0 and s, and the best lists are kept at ji and joint.
					// Entries are read as triples whose third value is a point index.
					int[] mem = new int[line * 12];
					int edge = line * 3;
					int s = edge + 0;
					int joint = s + edge;
					int ji = joint + edge;
					int b;
					// For a closed outline, the last point is left out of the centre and the axis
					// search.
					if (copy.closed) {
						b = line - 1;
					} else {
						b = line;
					}
					int half = line >> 1;
					int lengthm = half + 1;
					long point_sq2 = 0L;
					for (a = 0; a < b * 2; a += 2) {
						int[] hs = copy.points;
						point_sq += (long) hs[a];
						point_sq2 += (long) hs[a + 1];
					}
					// The centre is the mean of those b points; a closed outline of five points
					// uses four.
					long cx = point_sq / b; // centre x
					long cy = point_sq2 / b; // centre y
					long max_speed = 99999999L;
					double axisY;
					double axisX;
					if (copy.closed) {
						int pairs = (b & 1) != 0 ? lengthm - 1 : lengthm;
						max_speed = 99999999L;
						lengthm = 0;
						axisX = 0.0;
						axisY = 0.0;
						// Every vertex is tried as the axis position, in both variants of
						// symmetryError's last flag. The lowest error keeps its axis direction and
						// pair lists, and a result of -1 abandons symmetrising.
						for (int r = 0; r < b; r++) {
							int px = (int) cx;
							int py = (int) cy;
							long dev = copy.symmetryError(b, px, py, r, tangent2, mem, 0, s, false);
							if (dev == -1L) {
								break fit;
							}
							if (max_speed > dev) {
								for (int a1 = 0; a1 < pairs * 3; a1++) {
									mem[ji + a1] = mem[a1 + 0];
									mem[joint + a1] = mem[s + a1];
								}
								axisX = tangent2[0];
								axisY = tangent2[1];
								lengthm = pairs;
								max_speed = dev;
							}
							long dev2 = copy.symmetryError(b, px, py, r, tangent2, mem, 0, s, true);
							if (dev2 == -1L) {
								break fit;
							}
							if (max_speed > dev2) {
								for (int a1 = 0; a1 < pairs * 3; a1++) {
									mem[ji + a1] = mem[a1 + 0];
									mem[joint + a1] = mem[s + a1];
								}
								axisX = tangent2[0];
								axisY = tangent2[1];
								lengthm = pairs;
								max_speed = dev2;
							}
						}
					} else {
						// An open outline has one candidate axis at its middle index, moved down
						// by one for an even point count.
						boolean odd = (line & 1) != 0;
						if (!odd) {
							half--;
							lengthm--;
						}
						long dev = copy.symmetryError(line, (int) cx, (int) cy, half, tangent2, mem, 0, s, !odd);
						if (dev == -1L) {
							break fit;
						}
						if (99999999L > dev) {
							for (int a1 = 0; a1 < lengthm * 3; a1++) {
								mem[ji + a1] = mem[a1 + 0];
								mem[joint + a1] = mem[s + a1];
							}
							axisX = tangent2[0];
							axisY = tangent2[1];
							max_speed = dev;
						} else {
							axisX = 0.0;
							axisY = 0.0;
						}
					}

					// Symmetry is applied only when the best error divided by copy.length is under
					// 256. An axis within 0.256 of either coordinate axis is snapped onto that
					// axis.
					if ((long) ((double) max_speed / a12) < 256L) {
						if (Math.abs(axisX) < 0.256) {
							axisY = axisY > 0.0 ? 1.0 : -1.0;
							axisX = 0.0;
						}
						if (Math.abs(axisY) < 0.256) {
							axisY = 0.0;
							axisX = axisX > 0.0 ? 1.0 : -1.0;
						}

						for (int c1 = 0; c1 < lengthm; c1++) {
							// place each pair of matching points mirrored around the axis
							int offset = c1 * 3;
							int a1 = ji + offset;
							int b1 = joint + offset;
							// Each pair is averaged in the axis frame: mx is the mean of the two x
							// values and my is half the difference of the y values. For example,
							// (100, 40) and (104, -36) give mx 102 and my 38, so the points become
							// (102, 38) and (102, -38) before they are rotated back.
							int mx = mem[a1] + mem[b1] >> 1;
							int my = mem[a1 + 1] - mem[b1 + 1] >> 1;
							int[] hs = copy.points;
							int first = mem[a1 + 2] * 2;
							hs[first] = mx;
							hs[first + 1] = my;
							CurveMath.rotatePoint(hs, first, axisY, axisX);
							hs[first] += ax[0];
							hs[first + 1] += ax[1];
							int second = mem[b1 + 2] * 2;
							hs[second] = mx;
							hs[second + 1] = -my;
							CurveMath.rotatePoint(hs, second, axisY, axisX);
							hs[second] += ax[0];
							hs[second + 1] += ax[1];
						}
						// The closing point is reset to the first point after the moves.
						if (copy.closed) {
							int end = (copy.pointCount - 1) * 2;
							int[] hs = copy.points;
							hs[end] = hs[0];
							hs[end + 1] = hs[1];
						}
					}
				}
			}

			int[] hs = copy.points;
			int j = 0;
			// Nodes and points are paired in order, two ints per node, so copy.points must hold at
			// least two values per node.
			for (Node2 peek : c.nodes) {
				peek.x = hs[j];
				peek.y = hs[j + 1];
				j += 2;
			}
		}

		c.addHint(copy);

		return true;
	}

	/**
	 * dup selects completed instead of pending. A fitter already in the chosen list is not added
	 * again, and the return value says whether it was added.
	 */
	boolean enqueue(CurveFitter c, boolean dup) {
		ArrayList<CurveFitter> x;
		if (dup) {
			x = completed;
		} else {
			x = pending;
		}
		if (!x.contains(c)) {
			x.add(c);
			return true;
		}
		return false;
	}

	/**
	 * Flag 4 gets an ARR1 hint and stays pending unless immediate is set, so joinPending can later
	 * give it a second head. Flag 5 gets an ARR2 hint and is completed. Both cases flush pending
	 * first, and any other flag returns false.
	 */
	boolean handleArrow(CurveFitter c) {
		int j = 0;
		boolean jump = false;

		if (c.flags == 4) {
			jump = true;
			flush();
			j = 4;
			addArrow(c, j);
			if (settings.immediate) {
				enqueue(c, true);
			} else {
				enqueue(c, false);
			}
			return jump;
		} else if (c.flags == 5) {
			jump = true;
			flush();
			j = 5;
			addArrow(c, j);
			enqueue(c, true);
		}
		return jump;
	}
}
