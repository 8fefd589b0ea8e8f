package com.evernote.eninkcontrol.curve;

/**
 * Fixed-point geometry helpers used to recognize and rebuild shapes.
 */
public class CurveMath {

	/**
	 * Returns num/denom scaled by 1024, truncated toward zero; for example 3/4 gives 768. A zero
	 * denom throws ArithmeticException.
	 */
	static long ratioFixed(long num,long denom) {
		double scale = 1024.0;
		return (long)(num*scale/denom);
	}
	
	static long toFixed(double v) {
		return (long)(v*1024.0);
	}
	
	/**
	 * Rounds to the nearest power of two for small values: 1 gives 0, 2 gives 1, 3 gives 2, and 12
	 * shifts to 3 with log 2 and gives 4. Non-positive input gives -1.
	 */
	static long log2(long v) {
		if (v <= 0) return -1; // must be positive
		long log = 0;
		while (v > 3) {
			log++;
			v >>= 1;
	    }
	    if ( v == 1 ) {
			return log;
		} else {
			if ( v == 2 ) {
				return log+1;
			} else {
				return log+2; /* for 3 */
			}
		}
	}

	static long crossProduct(int x0,int y0,int x1,int y1,int x2,int y2,int x3,int y3) {
		// Cross product of vectors (x1-x0, y1-y0) and (x3-x2, y3-y2); the casts to long keep the
		// products from overflowing int.
		long result =  (long)(x1-x0)*(long)(y3-y2) - (long)(x3-x2)*(long)(y1-y0);
		return result;
	}
	
	static long interpolate(long xLow,long xHigh,long yLow,long yHigh,long x) {
		if ( x <= xLow ) {
			return yLow;
		}
		if ( x >= xHigh )  {
			return yHigh;
		}
		// Weight of yLow in 1/128 units: x halfway between the bounds gives 64, so the result is
		// the mean of yLow and yHigh.
		long scale = ((xHigh-x)<<7) / (xHigh-xLow);
		long result  =  (yLow * scale + yHigh*(128-scale)) >> 7;
		return result;
	}
	 
	/**
	 * Checks whether a 5-node fitter looks like an arrow and, if so, replaces
	 * its nodes with a regular arrow skeleton.
	 * @param original the fitter to check and rebuild
	 * @return false if the fitter does not have 5 nodes or its first two nodes are missing
	 */
	static boolean matchArrow(CurveFitter original) {
		double[] result1 = new double[4];
		double[] result2 = new double[4];
		 
		int nNodes = original.getNodeCount();
		if ( nNodes != 5 ) {
			return false;
		}
	
		 for (int nArrowForm=0;nArrowForm<2;nArrowForm++) {
			 // Two forms of arrows: the last two nodes may come in either order
			 Node2 pivotLine1 = original.getNode(nNodes-5);
			 Node2 pivotLine2 = original.getNode(nNodes-4);
			 if (pivotLine1 == null || pivotLine2 == null) {
				return false;
			 }
	
			 Node2 lineEnd1or2 = original.getNode(nNodes-3);
			 Node2 lineStartNextToPivot = original.getNode(nNodes-2);
			 Node2 lineEnd2or1 = original.getNode(nNodes-1);
			 long minLen1;
			 long minLen2;
			 if (nArrowForm==0) {
				minLen1 = lineEnd1or2.forward;
				minLen2 = lineEnd2or1.backward;
			} else {
				minLen1 = lineEnd1or2.backward;
				minLen2 = lineStartNextToPivot.forward;
				Node2 swap = lineEnd2or1;
				lineEnd2or1 = lineStartNextToPivot;
				lineStartNextToPivot = swap;
			}
	
			if (lineEnd1or2 == null || lineStartNextToPivot == null) {
				return false;
			}
		
			if (!sameSide(pivotLine1,pivotLine2,lineEnd1or2,lineEnd2or1)) {
				long arrowLength = toFixed(pointDistance(
						pivotLine2.x, pivotLine2.y,
						lineStartNextToPivot.x, lineStartNextToPivot.y));
				long performancePoint = toFixed(pointDistance(
						pivotLine2.x, pivotLine2.y,
						pivotLine1.x, pivotLine1.y));

				// Lengths and angles of the two sides meeting at the tip
				if (performancePoint != 0
						&& arrowLength <= minLen1 * 3 / 4 && arrowLength <= 3 * minLen2 / 4
						&& performancePoint >= minLen1 && performancePoint >= minLen2
						&& computeAngles(result1, lineStartNextToPivot, pivotLine1, lineEnd1or2)
						&& computeAngles(result2, lineStartNextToPivot, pivotLine1, lineEnd2or1)) {
					long endnessOfShaft = toFixed(result1[1]), orientationOfShaft = toFixed(result1[0]), lengthOfShaft = toFixed(result1[3]);
					long endnessOfHead = toFixed(result2[1]), orientationOfHead = toFixed(result2[0]), baseHead = toFixed(result2[2]), 
						lengthOfHead = toFixed(result2[3]);

					// Fixed-point values use 1024 for 1.0, so 128 is a cosine of 0.125 and 512 is
					// a difference of 0.5.
					if (endnessOfShaft >= 128 && endnessOfHead >= 128
							&& orientationOfShaft*orientationOfHead <= 0
							&& lengthOfShaft/lengthOfHead <= 2 && lengthOfHead/lengthOfShaft <= 2
							&& Math.abs(endnessOfShaft-endnessOfHead) <= 512) {
						/* Determine arrow geometry */
						long angle = (endnessOfShaft + endnessOfHead) >> 1;
						// With angle scaled by 1024, 1048576 is 1024 squared, so height is the
						// matching sine, also scaled by 1024.
						long height = (long)Math.sqrt(1048576L - angle*angle);

						buildCurve(null, original , 
								pivotLine1, 
								lineStartNextToPivot, 
								baseHead, 
								(lengthOfShaft+lengthOfHead) >> 1,
								 angle, 
								 height, false);

						// Set only when an arrow was rebuilt; the loop's fall-through
						// returns false without changing the fitter.
						original.flags = 4;
						original.tag = "ARR1_" + (nArrowForm==0 ? '1' : '2');

						return true;
					}
				}
			}
		 }
	 
		// Returns false when neither arrow form matched.
		return false;
	}
	
	
	
	// result[0] and result[1]: sine and cosine of the angle between termA and termB
	// seen from pivot; result[2] and result[3]: distances of termA and termB from pivot.
	static boolean computeAngles(double[] result,Node2 pivot,Node2 termA,Node2 termB){
		int x0=pivot.x,x1=termA.x,x2=termB.x;
		int y0=pivot.y,y1=termA.y,y2=termB.y;
		
		long kx1 = (x1 - x0), ky1 = (y1 - y0);
		long kx2 = (x2 - x0), ky2 = (y2 - y0);
		boolean canSolve=true;
		
		result[2] = pointDistance(x1, y1, x0, y0);
		result[3] = pointDistance(x2, y2, x0, y0);

		double scale = result[2] * result[3];
		// Guards the divisions when either point lies on or next to the pivot.
		if (Math.abs(scale) < 1) {
			canSolve = false;
		} else {
			result[1] = (ky1 * ky2 + kx1 * kx2)/scale;
			result[0] = (kx1 * ky2 - kx2 * ky1)/scale;
		}
		
		return canSolve;
	}

	/*
	 * Decide whether two points are strictly on the same side of a chord
	 */
	static boolean sameSide(Node2 chordStart,Node2 chordEnd,Node2 pointA,Node2 pointB){
		int x1=chordStart.x, y1=chordStart.y, x12=chordEnd.x, y12=chordEnd.y, x3=pointA.x, y3=pointA.y, x32=pointB.x, y32=pointB.y;
		
		int xd1 = x12-x1;
		int yd1 = y12-y1;
		
		// Sign of each cross product tells which side of the chord a point is on; zero counts as
		// on the chord, so it is never on the same side.
		long d1 = xd1*(y32-y1)   -	(x32-x1)*yd1;
		long d2 = (y3-y1)*xd1	-	(x3-x1)*yd1;
		
		return ( (d2 > 0 && d1 > 0) || (d2 < 0 && d1 < 0) );
	}

	// Rotates anchor about centre; cos and sin are scaled by 1024
	static void rotateAround(Node2 centre, Node2 anchor, long cos,
			long sin) {
		 int cx = centre.x;
		 int cy = centre.y;
		
		 int whole_x =anchor.x;
		 int whole_y=anchor.y;
	
		 long amplitude_var_x = (whole_x - cx);
		 long amplitude_var_y = (whole_y - cy);
        
		 // Shifting right by 10 removes the 1024 scale of cos and sin; for cos 1024 and sin 0 the
		 // point stays put.
		 anchor.x = (int)(cx + (( amplitude_var_x * cos - amplitude_var_y * sin ) >> 10) );
		 anchor.y = (int)(cy + (( amplitude_var_x * sin + amplitude_var_y * cos ) >> 10) );
	}

	static void rotateVertex(int cx, int cy, int[] pts, int anchor,
			long cos, long sin) {
		
		 long amplitude_var_x = (pts[anchor] - cx);
		 long amplitude_var_y = (pts[anchor+1] - cy);
        
		 pts[anchor] = (int)(cx + (( amplitude_var_x * cos - amplitude_var_y * sin ) >> 10) );
		 pts[anchor+1] = (int)(cy + (( amplitude_var_y * cos + amplitude_var_x * sin ) >> 10) );

	
	}

	static long scaledDistance(int[] path,int v1, int v2) {
		double arc = arcDistance(path, v1, v2); // in pixels
		return toFixed(arc);
	}

	static long squaredDistance(Node2 a, Node2 b) {
		long dx = (a.x - b.x);
		long dy = (a.y - b.y);
		return dx*dx+dy*dy;
	}

	// Distance between two points of an x,y array, plus 0.5
	static double arcDistance(int[] path,int from, int to) {
		int ax = path[from*2];
		int ay = path[from*2 + 1];
		int bx = path[to*2];
		int by = path[to*2 + 1];
		int dx, dy;
		double result;
		dx = ax - bx;
		dy = ay - by;
		result = Math.sqrt(dy*dy+dx*dx);
		
		// The added 0.5 rounds the distance when the caller truncates it, for example in toFixed.
		result += 0.5;
	
		return result;
	}

	/*
	 *  Euclidean distance between two points.
	 */
	static double pointDistance(int x1,int y1,int x0,int y0){
		
		int x_diff = x1 - x0;
		int y_diff = y1 - y0;
	
		return Math.sqrt(y_diff*y_diff+x_diff*x_diff);
	}

	static double distanceBetween(Node2 a,Node2 b) {
		return pointDistance(a.x,a.y, b.x,b.y);
	}

	// Dot product of (v1 - v2) and (v3 - v2) divided by the product of the two lengths
	static double areaRatio(int[] pts,int v1,int v2,int v3,long lengthA,long lengthB) {
		
		double result = 0.0;
		int x12 = (pts[v1+0] - pts[v2+0]);
		int dotX = (pts[v3+0] - pts[v2+0]) * x12;
		int y12 = (pts[v1+1] - pts[v2+1]);
		long dot = (pts[v3+1] - pts[v2+1]) * y12 + dotX;
	
		long multiplied_lengths = lengthA * lengthB;
		
		if ( 0L == multiplied_lengths ) {
			return result;
		}
		
		result = (double)dot / multiplied_lengths;
		
		return result;
	}

	static int orientation(int[] pts,int v1,int v2,int v3) {
		int a = pts[v1+0] - pts[v2+0];
		int b = pts[v3+1] - pts[v2+1];
		int c = pts[v1+1] - pts[v2+1];
		int d = pts[v3+0] - pts[v2+0];
		int m = a*b - d*c;
		// Collinear points count as positive, since zero returns 1.
		return m < 0 ? -1 : 1;
	}


	// Reverse the order of the rows
	static void flipRows(int pts[],int nRows,int nDim){
			int a = 0;
			// b starts at the last row; rows meet in the middle, so an odd middle row stays in
			// place.
			int b = nRows*nDim - nDim;
			
	    
			while (a < b) {
				
				for (int m=0;m<nDim;m++) {
					int temp1;
					int temp2;
					temp1 = pts[a+m];
	
					temp2 = pts[b+m];
	
					pts[a+m] = temp2;
	
					pts[b+m] = temp1;
	
				}
				a += nDim;
				b -= nDim;
	
			}
		
		
	}

	/**
	 * Appends an arrow to result: a base from startNode to endNode and two
	 * sides rotated about endNode. If original is null, the last 5 nodes of
	 * result are removed first; otherwise result is rebuilt from all but the
	 * last 2 nodes of original.
	 * @param original the fitter to copy the leading nodes from, or null
	 * @param result the fitter that receives the arrow
	 * @param lenOfBase length of the base
	 * @param lenOfSides length of the sides
	 * @param cos_component cosine of the side angle, scaled by 1024
	 * @param sin_component sine of the side angle, scaled by 1024
	 * @param from_left order in which the sides are added
	 */

	static void buildCurve(CurveFitter original , CurveFitter result, Node2 startNode, Node2 endNode, long lenOfBase, long lenOfSides, long cos_component, long sin_component , boolean from_left) {
	 
		int new_nodes = result.getNodeCount( );
		Node2 anchor_node = null;
		Node2 this_node;
		Node2 last_node,node;

		if ( original == null ) {
			// Removes five nodes from the end, or all of them when fewer than five are present.
			for (int i=new_nodes - 5;i<new_nodes;i++) {
				result.removeNodeAt(result.getNodeCount()-1);
			}
		} else {
			result.nodes.clear();
			// The last two nodes of original are left out because the base and sides replace them.
			int nCopy = original.getNodeCount()-2;
			for (int i=0;i<nCopy;i++) {
				this_node = new Node2();
				this_node.copyFrom(original.getNode(i));
				result.nodes.add(this_node);
				anchor_node = this_node;
			}
		}
		
		this_node = new Node2();
		this_node.x = startNode.x;
		this_node.y = startNode.y;
		
		result.nodes.add(this_node);
	
		if ( ( original != null ) && original.getNodeCount() > 2 ) {
			this_node.prev = anchor_node;
		}
		
		node = new Node2();
		node.x = endNode.x;
		node.y = endNode.y;
		result.nodes.add(node);
		
		this_node.next = node;
		this_node.actuator = 0;
		this_node.forward = lenOfBase;
		node.prev = this_node;
		node.receiver = 0;
		node.backward = lenOfBase;
		
		last_node = node;
	
		// side 1
		
		int start_component_sx, start_component_sy;
		int arrow_component_sx, arrow_component_sy;
	
		start_component_sx = startNode.x;
		arrow_component_sx = endNode.x;
		// Places the side point on the base, lenOfSides away from endNode, before rotating it;
		// lenOfBase must not be zero.
		arrow_component_sx += (int)((start_component_sx - arrow_component_sx)*lenOfSides/lenOfBase);
		start_component_sy = startNode.y;
		arrow_component_sy = endNode.y;
		arrow_component_sy += (int)((start_component_sy - arrow_component_sy)*lenOfSides/lenOfBase);
		
		this_node = new Node2();
		this_node.x = arrow_component_sx;
		this_node.y = arrow_component_sy;
		
		result.nodes.add(this_node);
		rotateAround( endNode, this_node, cos_component, sin_component );
		last_node.next = this_node;
	
		last_node.actuator = 0;
		last_node.forward = lenOfSides;
		this_node.prev = last_node;
	
		this_node.receiver = 0;
		this_node.backward = lenOfSides;
	
		last_node = this_node;
		
	//	side 2  
	
		 if (from_left) {
			 this_node = new Node2();
			 this_node.x =  arrow_component_sx;
			 this_node.y =  arrow_component_sy;
			 
			 result.nodes.add(this_node);
			 rotateAround( endNode, this_node, cos_component, -sin_component);
	
			 last_node.next = this_node;
			 last_node.actuator = 0;
			 last_node.forward = lenOfSides;
			 this_node.prev = last_node;
			 this_node.receiver = 0;
			 this_node.backward = lenOfSides;
		
			 last_node = this_node;
			 
			 node = new Node2();
			 node.x = endNode.x;
			 node.y = endNode.y;
			 
			 result.nodes.add(node);
			 last_node.next = node;
			 last_node.actuator = 0;
			 last_node.forward = lenOfSides;
			 node.prev = last_node;
			 node.receiver = 0;
			 node.backward = lenOfSides;
		 } else {
			 node = new Node2();
			 node.x = endNode.x;
			 node.y = endNode.y;
			 
			 result.nodes.add(node);
			 last_node.next = node;
			 last_node.actuator = 0;
			 last_node.forward = lenOfSides;
			 node.prev = last_node;
			 node.receiver = 0;
			 node.backward = lenOfSides;
		
			 last_node = node;
			 
			 this_node = new Node2();
			 this_node.x = arrow_component_sx;
			 this_node.y = arrow_component_sy;
			 
			 result.nodes.add(this_node);
			 
			 rotateAround( endNode, this_node, cos_component, -sin_component );
			 last_node.next = this_node;
			 last_node.actuator = 0;
			 last_node.forward = lenOfSides;
			 this_node.prev = last_node;
			 this_node.receiver = 0;
			 this_node.backward = lenOfSides;
		 }
	
	}

	/**
	 * Rebuilds result from original with an arrow head at the first node of
	 * original, pointing away from its second node, followed by copies of the
	 * remaining nodes of original.
	 */
	static void buildStartHead(CurveFitter original, CurveFitter result, long lenOfBase, long lenOfSides, long cos_component, long sin_component, boolean from_left) {
		result.nodes.clear();
		Node2 second_node = original.getNode(1);
		Node2 tip_node = original.getNode(0);
		int tip_x = tip_node.x;
		int dx = tip_x - second_node.x;
		int tip_y = tip_node.y;
		int dy = tip_y - second_node.y;
		// The side point is lenOfSides along the line from the tip toward the second node;
		// original needs at least two nodes and lenOfBase must not be zero.
		int side_x = (int)(tip_x - dx*lenOfSides/lenOfBase);
		int side_y = (int)(tip_y - dy*lenOfSides/lenOfBase);
		Node2 this_node;
		Node2 node;
		Node2 side_node;

		if (from_left) {
			this_node = new Node2();
			this_node.x = tip_node.x;
			this_node.y = tip_node.y;
			result.nodes.add(this_node);

			node = new Node2();
			node.x = side_x;
			node.y = side_y;
			result.nodes.add(node);
			this_node.next = node;
			this_node.actuator = 0;
			this_node.forward = lenOfSides;
			node.prev = this_node;
			node.receiver = 0;
			node.backward = lenOfSides;
			rotateAround( tip_node, node, cos_component, sin_component );

			side_node = new Node2();
			side_node.x = side_x;
			side_node.y = side_y;
			result.nodes.add(side_node);
			node.next = side_node;
			node.actuator = 0;
			node.forward = lenOfSides;
			side_node.prev = node;
			side_node.receiver = 0;
			side_node.backward = lenOfSides;
			rotateAround( tip_node, side_node, cos_component, -sin_component );
		} else {
			this_node = new Node2();
			this_node.x = side_x;
			this_node.y = side_y;
			result.nodes.add(this_node);
			rotateAround( tip_node, this_node, cos_component, sin_component );

			node = new Node2();
			node.x = tip_node.x;
			node.y = tip_node.y;
			result.nodes.add(node);
			this_node.next = node;
			this_node.actuator = 0;
			this_node.forward = lenOfSides;
			node.prev = this_node;
			node.receiver = 0;
			node.backward = lenOfSides;

			side_node = new Node2();
			side_node.x = side_x;
			side_node.y = side_y;
			result.nodes.add(side_node);
			node.next = side_node;
			node.actuator = 0;
			node.forward = lenOfSides;
			side_node.prev = node;
			side_node.receiver = 0;
			side_node.backward = lenOfSides;
			rotateAround( tip_node, side_node, cos_component, -sin_component );
		}

		Node2 last_node = new Node2();
		last_node.x = tip_node.x;
		last_node.y = tip_node.y;
		result.nodes.add(last_node);
		side_node.next = last_node;
		side_node.actuator = 0;
		side_node.forward = lenOfSides;
		last_node.prev = side_node;
		last_node.receiver = 0;
		last_node.backward = lenOfSides;

		// Copy the rest of the original nodes after the head
		for (int i=1;i<original.getNodeCount();i++) {
			Node2 copy = new Node2();
			copy.copyFrom(original.getNode(i));
			copy.prev = last_node;
			last_node.next = copy;
			result.nodes.add(copy);
			last_node = copy;
		}
	}

	// Rotates the point at pts[index], pts[index+1] about the origin
	static void rotatePoint(int[] pts, int index, double cos, double sin) {
		int rotated_x = (int)(pts[index]*cos - pts[index+1]*sin);
		int rotated_y = (int)(cos*pts[index+1] + sin*pts[index]);
		pts[index] = rotated_x;
		pts[index+1] = rotated_y;
	}
}
