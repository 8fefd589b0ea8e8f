package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

/**
 * A node under interactive editing. Its flags tell the editor which input events end the edit.
 */
public interface ActiveNode extends Traversable
{
  public void acceptProducerVisitor( ToolVisitor toolVisitor );
  
  public void acceptVisitor( SkitchCurrentDrawingVisitor currentDrawingVisitor );
  
  public void finish();
  
  /**
   * @return the underlying SkitchDomNode
   */
  public SkitchDomNode getWrappedNode();

  /**
   * @return true if the ActiveNode can be dragged before the user's touch is released.
   */
  public boolean isDraggableWhileDrawing();

  
  /**
   * True if a new pinch ends this edit rather than continuing it.
   */
  public boolean isFinishedOnNewScale();
  
  /**
   * True if the edit ends when a pinch gesture completes.
   */
  public boolean isFinishedOnScaleEnd();
  
  /**
   * @return true if this ActiveNode is finished when a "touch up" event is received
   */
  public boolean isFinishedOnTouchUp();

  /**
   * @return true if the ActiveNode wraps an existing node of the document
   */
  public boolean isWrappingCurrentNode();

  /**
   * The distances go from the current position back to the previous one, so implementations negate
   * them to follow the finger.
   */
  public void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float distanceX, float distanceY,
      Traversable newPointEvaluator );
  
  public void onScale( ScaleEvent scaleEvent );
  
  /**
   * @param  releaseEvent MotionEvent corresponding to the "touch up" event
   */
  public void onSingleTapUp( MotionEvent releaseEvent );
  
  /**
   * Clears any drawing state kept while waiting for a further touch.
   */
  public void wipeDelayedDrawingState();
}
