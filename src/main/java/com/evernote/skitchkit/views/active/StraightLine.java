/*
 * Holds a straight line being drawn as two endpoints stored in four floats. Each move gesture
 * overwrites both endpoints with the gesture's start and current touch positions, so the line runs
 * from where the drag began to where the finger is now. The start and end accessors read and write
 * the same fields. The enumerable path and the Android path are rebuilt from these fields on every
 * call, as one moveTo and one lineTo.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

public class StraightLine extends BaseVectorActiveNode implements SkitchDomLine
{
  /**
   * Each endpoint coordinate is 0 until the first gesture or setter call.
   */
  private float mStartX;
  private float mStartY;
  private float mEndX;
  private float mEndY;
  
  public StraightLine(EditorState skitchDomEditor)
  {
      super();
      setLineWidth(skitchDomEditor.getMatrixAdjustedLineWidth()); //Start with the current width.
      setStrokeColor(new SkitchDomColor(skitchDomEditor.getCurrentlySelectedColor()));    
  }

  /**
   * Sets no width or colour here, and both endpoints stay at the origin.
   */
  public StraightLine()
  {
  }

  @Override
  public boolean isDraggableWhileDrawing()
  {
    return false;
  }

  @Override
  public boolean isFinishedOnNewScale()
  {
    return true;
  }

  @Override
  public boolean isFinishedOnScaleEnd()
  {
    return true;
  }

  @Override
  public void onSingleTapUp(MotionEvent tap)
  {
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor visitor) {
      visitor.visitStampRectangle(this);
  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return false;
  }

  @Override
  public void onScale(ScaleEvent sEvt)
  {
  }

  @Override
  public void wipeDelayedDrawingState()
  {
  }

  @Override
  public EnumerablePath getEnumerablePath() {
      // A new path is built on each call, so callers can change the result without affecting the
      // line.
      EnumerablePath path = new EnumerablePath();
      path.moveTo(mStartX, mStartY);
      path.lineTo(mEndX, mEndY);
      return path;
  }

  @Override
  public SkitchDomNode getWrappedNode()
  {
    return null;
  }

  @Override
  public void finish()
  {
  }

  @Override
  public void onNewPoint(MotionEvent startEvent, MotionEvent endEvent,
      float distanceX, float distanceY, Traversable parent)
  {
    // Example: a drag from (10, 20) to (50, 80) gives a segment from (10, 20) to (50, 80). The
    // distance arguments are not used.
    mStartX = startEvent.getX();
    mStartY = startEvent.getY();
    mEndX = endEvent.getX();
    mEndY = endEvent.getY();
  }

@Override
public SkitchDomPoint getStartPoint()
{
	// Returns a new point, so changing it does not move the line.
	return new SkitchDomPoint(mStartX, mStartY);
}

@Override
public void setStartPoint(SkitchDomPoint point)
{
	// Only the coordinate values are stored, so later changes to the argument have no effect.
	mStartX = point.getX();
	mStartY = point.getY();
}

@Override
public SkitchDomPoint getEndPoint()
{
	return new SkitchDomPoint(mEndX, mEndY);
}

@Override
public void setEndPoint(SkitchDomPoint point)
{
	mEndX = point.getX();
	mEndY = point.getY();
}

@Override
public Path getAndroidPath() {
    return getEnumerablePath().getPath();
}

}
