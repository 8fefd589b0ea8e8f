/*
 * Abstract base that lets a SkitchDomVectorImpl act as an active node. Both visitor overloads pass
 * this node itself to the visitor, finish does nothing, and by default the node finishes on touch
 * up but not on touch down. Every other gesture and wrapping decision, plus building the
 * enumerable path, is left to subclasses.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomVectorImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;

public abstract class BaseVectorActiveNode extends SkitchDomVectorImpl implements ActiveNode
{
  public abstract void acceptProducerVisitor( ToolVisitor toolVisitor );
  
  /**
   * The visitor gets this active copy rather than getWrappedNode(), so it reads the node's own
   * state.
   */
  public void acceptVisitor( SkitchDomVisitor domVisitor )
  {
    domVisitor.execute( this );
  }
  
  public void acceptVisitor( SkitchCurrentDrawingVisitor currentDrawingVisitor )
  {
    currentDrawingVisitor.execute( this );
  }
  
  public void finish()
  {
    // nothing special here
  }

  public abstract boolean isDraggableWhileDrawing();
  
  public abstract boolean isFinishedOnNewScale();
  
  public abstract boolean isFinishedOnScaleEnd();
  
  public boolean isFinishedOnTouchDown()
  {
    return false;
  }
  
  public boolean isFinishedOnTouchUp()
  {
    return true;
  }

  public abstract boolean isWrappingCurrentNode();

  public abstract void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float distanceX, float distanceY,
      Traversable newPointEvaluator );
  
  
  public abstract void onScale( ScaleEvent scaleEvent );
  
  public abstract void onSingleTapUp( MotionEvent releaseEvent );
  
  public abstract void wipeDelayedDrawingState();

  public abstract EnumerablePath getEnumerablePath();

  public abstract SkitchDomNode getWrappedNode();
}
