/*
 * Turns each of the three SHAPE_DATA records into an Anchor, whose kind is the record's id and
 * whose Curve reads the record's pairs in place.
 */
package com.evernote.eninkcontrol.curve;

import java.util.ArrayList;

public class CurveTable {
	
	// Each shape: id, number of points, then that many x,y pairs
	static int[] SHAPE_DATA={
		1,3,512,-298,0,585,-512,-298,
		2,4,512,512,-512,512,-512,-512,512,-512,
		3,32,512,0,502,100,473,196,426,284,362,362,284,426,196,473,100,502,0,512,-100,502,-196,473,-284,426,-362,362,-426,284,-473,196,-502,100,-512,0,-502,-100,-473,-196,-426,-284,-362,-362,-284,-426,-196,-473,-100,-502,0,-512,100,-502,196,-473,284,-426,362,-362,426,-284,473,-196,502,-100,
	};
	
	ArrayList<Anchor> segments = new ArrayList<>();
	
	CurveTable(){		
		
		int i=0;

		for (int p=0;p<3;p++) {
			Anchor anchor = new Anchor();
			anchor.kind = SHAPE_DATA[i];
			anchor.curve =  new Curve(SHAPE_DATA[i+1],SHAPE_DATA, i+2, -1L);
			segments.add(anchor);
			// Steps past the id, the count and the pairs: the first count is 3, so i moves from 0
			// to 8.
			i = i+2+(SHAPE_DATA[i+1]*2);			
		}
		 
	}

}
