/*
 * Text node used while text is being placed: it starts with empty text, wraps no document node and
 * is visited as itself. A scale gesture multiplies the font size, while point updates, taps and
 * finish do nothing. It can be dragged while drawing, finishes on touch up, and is finished
 * neither when a scale starts nor when it ends.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

public class TextActiveNode extends SkitchDomTextImpl implements ActiveNode
{
  public TextActiveNode()
  {
    setText( "" );
  }
  
  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.visitRectangle( this);
  }
  
  @Override
  public void acceptVisitor( SkitchDomVisitor visitor )
  {
    // This node itself is visited; getWrappedNode always returns null here.
    visitor.execute( this );
  }
  
  @Override
  public boolean isFinishedOnScaleEnd()
  {
    return false;
  }
  
  @Override
  public boolean isFinishedOnNewScale()
  {
    return false;
  }
  
  @Override
  public void onSingleTapUp( MotionEvent releaseEvent )
  {
    // final step of the touch, the user has stopped interacting with the
    // screen
  
  }
  
  @Override
  public boolean isDraggableWhileDrawing()
  {
    return true;
  }
  
  /**
   * Each event multiplies the current size, so size 12 at factor 1.5 becomes 18 and a second 1.5
   * event makes 27; scaleEvent and the font must not be null.
   */
  @Override
  public void onScale( ScaleEvent scaleEvent )
  {
    SkitchDomFont font = getFont();
    float currentFontSize = getFont().getSize();
  
    font.setSize( currentFontSize * scaleEvent.getScaleFactor() );
  }
  
  /**
   * Moves are ignored, so the text keeps its position while points arrive.
   */
  @Override
  public void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float lastFocusX, float lastFocusY,
      Traversable newPointEvaluator )
  {
  
  }
  
  @Override
  public void acceptVisitor( SkitchCurrentDrawingVisitor currentDrawingVisitor )
  {
    currentDrawingVisitor.execute( this );
  }
  
  @Override
  public void wipeDelayedDrawingState()
  {
    // nothing special
  }
  
  @Override
  public void finish()
  {
    // nothing special here
  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return false;
  }
  
  @Override
  public SkitchDomNode getWrappedNode()
  {
    return null;
  }
  
  public boolean isFinishedOnTouchDown()
  {
    return false;
  }
  
  @Override
  public boolean isFinishedOnTouchUp()
  {
    return true;
  }
}
