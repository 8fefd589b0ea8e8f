package com.evernote.skitchkit.graphics;

import android.graphics.RectF;

/**
 * Helper class that ensures you don't drag a rectangle out of bounds.
 * 
 */
public class BoundedRectangle extends RectF {
	
	private float bound;
	
	/**
	 * @param r the rectangle to copy
	 * @param bound the smallest dimension a side may be moved to
	 */
	public BoundedRectangle(RectF r, float bound) {
		super(r);
		this.bound = bound;
	}
	
	/**
	 * Given sides to a moveable rectangle and a moveable rectangle, adjust the move distance based on the bounds
	 * @param r the rectangle whose sides limit the move
	 * @param axis the axis of the move
	 * @param desiredMove in pixels
	 * @return the adjusted move distance
	 */
	public float adjustMove(RectF r, SideAxis axis, float desiredMove) {
		// Clamps desiredMove so this rectangle's sides on the axis stay inside r. The min side is
		// checked first, so it wins if both would pass.
		float moveX = desiredMove;
		float currentMinSide = axis.getMinSide().getSide(this);
		float currentMaxSide = axis.getMaxSide().getSide(this);
		float desiredMinSide = axis.getMinSide().getSide(r);
		float desiredMaxSide = axis.getMaxSide().getSide(r);
		
		// Example: currentMin 10, desiredMin 5, move -8 would reach 2, so the move becomes 5 - 10
		// = -5.
		if (desiredMinSide > (currentMinSide + desiredMove))
			moveX = desiredMinSide - currentMinSide;
		else if (desiredMaxSide < (currentMaxSide + desiredMove))
			moveX = desiredMaxSide - currentMaxSide;
		
		return moveX;
	}
	

	public float getBound() {
		return bound;
	}

	/**
	 * Moves the given side of this rectangle, limited so that the dimension does not drop below the bound
	 * and the side does not pass the same side of constrainer.
	 * @param constrainer the rectangle whose side limits the move
	 * @param side the side to move
	 * @param desiredMove in pixels
	 */
	public void constrainSide(RectF constrainer, Side side, float desiredMove)
	{
		// Positive desiredMove shrinks the rectangle from the given side. The side is subtracted
		// from, as the final negation shows.
		float SideInBounds = side.getSide(this);
		float sideInConstrainer = side.getSide(constrainer);
		float constraintDimention = side.getSides().getRectDimention(this);
		
		float actualMove = desiredMove;
		if (side.isMin())
		{
			// Moving a min side inward, the dimension must not drop below bound. Example: width
			// 30, bound 20, move -15 gives 15, so the move is clamped to -10.
			if ((constraintDimention + desiredMove) < bound)
				actualMove = bound - constraintDimention;
			else if ((SideInBounds - desiredMove) < sideInConstrainer)
				actualMove = (sideInConstrainer - SideInBounds)*-1.0f;
		}
		else
		{
			// A max side moving by desiredMove shrinks the dimension by desiredMove.
			if ((constraintDimention - desiredMove) < bound)
				actualMove =  constraintDimention - bound;
			else if ((SideInBounds - desiredMove) > sideInConstrainer)
				actualMove = (sideInConstrainer - SideInBounds)*-1.0f;
		}
		
		// The move is truncated to a whole int before negating, so fractional moves are dropped
		// toward zero.
		side.addToRectSide(this, (int)actualMove*-1.0f);
	}

	/**
	 * @param bound the bound to set
	 */
	public void setBound(float bound) {
		this.bound = bound;
	}

	/**
	 * Constrainable lines.
	 * 
	 */
	public enum SideAxis
	{
		Horizontal, Vertical;
		
		public float getRectDimention(RectF r)
		{
			float dimension;
			switch (this)
			{
				case Horizontal:
					dimension = r.width();
					break;
				case Vertical:
					dimension = r.height();
					break;
				default:
					throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
			}
			
			return dimension;
		}
		
		public Side getMinSide()
		{
			Side side = null;
			switch (this)
			{
				case Horizontal:
					side = Side.Left;
					break;
				case Vertical:
					side = Side.Top;
					break;
				default:
					throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
			}
			
			return side;
		}
		
		public Side getMaxSide()
		{
			Side side = null;
			switch (this)
			{
				case Horizontal:
					side = Side.Right;
					break;
				case Vertical:
					side = Side.Bottom;
					break;
				default:
					throw new IllegalArgumentException("Sides must have a value of either Horizontal or Vertical");
			}
			
			return side;
		}
	}
	
	/**
	 * Constrainable sides.
	 * 
	 */
	public enum Side
	{
		/**
		 * Left edge of the rectangle.
		 */
		Left, 
		/**
		 * Right edge of the rectangle.
		 */
		Right, 
		/**
		 * Top edge of the rectangle.
		 */
		Top, 
		/**
		 * Bottom edge of the rectangle.
		 */
		Bottom;
		
		/**
		 * Add an arbitrary value to the side of the specified rectangle.
		 * This does some additional validation to make sure you don't make the rectangle an invalid shape.
		 * @param r the rectangle to change
		 * @param toAdd the value to add to the edge of r
		 */
		public void addToRectSide(RectF r, float toAdd)
		{	
			switch (this)
			{
				case Right:
					// Each side change is skipped entirely, not clamped, if it would cross the
					// opposite side, so width and height stay positive.
					if ((r.right + toAdd) > r.left)
						r.right += toAdd;
					break;
				case Left:
					if ((r.left + toAdd) < r.right)
						r.left += toAdd;
					break;
				case Top:
					if ((r.top + toAdd) < r.bottom)
						r.top += toAdd;
					break;
				case Bottom:
					if ((r.bottom + toAdd) > r.top)
						r.bottom += toAdd;
					break;
			}
		}
		
		/**
		 * Returns the coordinate of this side of the given rectangle.
		 * @param r a rectangle to have the side value returned
		 * @return the value located at that side of a rectangle.
		 */
		public float getSide(RectF r)
		{
			float moveDistance = 0;
			switch (this)
			{
				case Right:
					moveDistance = r.right;
					break;
				case Left:
					moveDistance = r.left;
					break;
				case Top:
					moveDistance = r.top;
					break;
				case Bottom:
					moveDistance = r.bottom;
					break;
				default:
					// We've received a value we weren't expecting.  That is worth an exception.
					throw new IllegalArgumentException("Side must have a value");
			}
			
			return moveDistance;
		}

		/**
		 * Right and Bottom are max sides; isMin returns the opposite.
		 */
		public boolean isMax() {
			boolean isMax = false;
			switch (this) {
				case Left:
				case Top:
					isMax = false;
					break;
				case Right:
				case Bottom:
					isMax = true;
					break;
				default:
					// We've received a value we weren't expecting.  That is worth an exception.
					throw new IllegalArgumentException("Side must have a value");
			}
			
			return isMax;
		}
		
		/**
		 * Returns an axes that this side is a part of, left and right are part of an horizontal axes.
		 * @return The Side Axis that is for the given side.
		 */
		public SideAxis getSides() {
			SideAxis axis = null;
			switch (this) {
				case Left:
					axis = SideAxis.Horizontal;
					break;
				case Top:
					axis = SideAxis.Vertical;
					break;
				case Right:
					axis = SideAxis.Horizontal;
					break;
				case Bottom:
					axis = SideAxis.Vertical;
					break;
				default:
					// We've received a value we weren't expecting.  That is worth an exception.
					throw new IllegalArgumentException("Side must have a value.");
			}
			
			return axis;
		}

		public boolean isMin() {
			boolean isMin = false;
			switch (this) {
				case Left:
				case Top:
					isMin = true;
					break;
				case Right:
				case Bottom:
					isMin = false;
					break;
				default:
					// We've received a value we weren't expecting.  That is worth an exception.
					throw new IllegalArgumentException("Side must have a value");
			}
			
			return isMin;
		}
	}
}
