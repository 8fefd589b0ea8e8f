/*
 * Builds an undoable change to an arrow's head size from the editor's current arrow size, capped
 * so the head never exceeds a fifth of the arrow's length. The constructor reads the old size and
 * start point and computes the new size once; apply writes the new values and unapply writes the
 * old ones back. The start point stored for both states is the same object read at construction.
 * It reports that it should not go on the backstack and that the default tool should be restored.
 */
package com.evernote.operations;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;

public class ArrowOperation implements Command {
	
	private SkitchDomArrow mArrow;
	
	private float mOldArrowSize;
	private float mNewArrowSize;
	
	private SkitchDomPoint mOldStartPoint;
	private SkitchDomPoint mNewStartPoint;
	
	public ArrowOperation(SkitchDomArrow arrow, float currentSize) {
		
		mArrow = arrow;
		
		mOldArrowSize = mArrow.getToolArrowSize();
		mOldStartPoint = mArrow.getStartPoint();
		
		float[] startPoint = new float[2];
		startPoint[0] = mOldStartPoint.getX();
		startPoint[1] = mOldStartPoint.getY();
		
		float[] endPoint = new float[2];
		endPoint[0] = mArrow.getEndPoint().getX();
		endPoint[1] = mArrow.getEndPoint().getY();
		
		double difX = Math.pow(endPoint[0] - startPoint[0], 2);
		double difY = Math.pow(endPoint[1] - startPoint[1], 2);

		// Euclidean distance between the two end points; for start (0,0) and end (30,40) it is 50,
		// which gives a cap of 10.
		float lineLength = (float)Math.sqrt(difX + difY);

		// the arrow head may be at most a fifth of the line length
		float maxSize = lineLength / 5f;

		// On that arrow a requested size of 12 becomes 10 and 8 stays 8; a size equal to the cap
		// takes the else branch and keeps the same value.
		if(currentSize < maxSize) {
			mNewArrowSize = currentSize;
		}
		else {
			mNewArrowSize = maxSize;
		}

		mNewStartPoint = mOldStartPoint;
	}

	@Override
	public void apply() {
		mArrow.setStartPoint(mNewStartPoint);
		mArrow.setToolArrowSize(mNewArrowSize);
	}

	@Override
	public void unapply() {
		mArrow.setStartPoint(mOldStartPoint);
		mArrow.setToolArrowSize(mOldArrowSize);
	}

	@Override
	public String getAnalyticsString() {
		return null;
	}

	@Override
	public boolean shouldAddToBackstack() {
		return false;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewWithDelay() {
		return false;
	}
	
	@Override
	public boolean shouldRemoveCurrentDrawingViewImmediately() {
		return false;
	}
	
	@Override
	public boolean shouldResetToDefaultTool() {
		return true;
	}
}
