/*
 * Reports a line being edited, with endpoints read from the wrapped line and mapped through the
 * model-to-view matrix and then the gesture transform, giving view-space positions; the setters
 * are empty.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;

public class LineActiveNode extends VectorActiveNode implements SkitchDomLine
{
  private SkitchDomLine mLine;

  public LineActiveNode( SkitchDomLine line, SkitchMatrix modelToViewMatrix )
  {
    super(line, modelToViewMatrix);
    mLine = line;
  }
  
  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.visitArrowTool(this);
  }
  
  @Override
  public SkitchDomPoint getEndPoint()
  {
    // A new point is built on each call and that copy is mapped, so the wrapped line's point keeps
    // its model coordinates.
    SkitchDomPoint endPoint = new SkitchDomPoint( mLine.getEndPoint() );
    getModelToViewMatrix().mapPoint( endPoint );
    getTransformMatrix().mapPoint( endPoint );
    return endPoint;
  }

  @Override
  public SkitchDomPoint getStartPoint()
  {
    SkitchDomPoint startPoint = new SkitchDomPoint( mLine.getStartPoint());
    getModelToViewMatrix().mapPoint( startPoint );
    getTransformMatrix().mapPoint( startPoint );
    return startPoint;
  }

  @Override
  public SkitchDomLine getWrappedNode()
  {
    return mLine;
  }

  @Override
  public void setEndPoint( SkitchDomPoint endPoint )
  {
  
  }

  /**
   * Empty, like setEndPoint; the endpoints move only through the transform.
   */
  @Override
  public void setStartPoint( SkitchDomPoint startPoint )
  {
  
  }
  
}
