/*
 * Presents an ellipse being edited through the vector node's transformed path, so its radii follow
 * drags, scales and rotations while the wrapped ellipse stays unchanged.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;

public class EllipseActiveNode extends VectorActiveNode implements SkitchDomEllipse
{
  private SkitchDomEllipse mEllipse;

  public EllipseActiveNode(SkitchDomEllipse ellipse, SkitchMatrix modelToView )
  {
    super(ellipse, modelToView);
    mEllipse = ellipse;
  }

  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.visitFreehand( this );
    
  }

  /**
   * Half the width of the view-space path bounds, so bounds of 80 by 40 give an x radius of 40 and
   * a y radius of 20.
   */
  @Override
  public Float getXRadius()
  {
    return getEnumerablePath().getBounds().width() / 2f;
  }

  @Override
  public Float getTheta()
  {
    return null;
  }

  @Override
  public Float getYRadius()
  {
    return getEnumerablePath().getBounds().height() / 2f;
  }
  
  @Override
  public SkitchDomEllipse getWrappedNode()
  {
    return mEllipse;
  }
  
  /**
   * The setters are empty, so the shape changes only through the inherited transform.
   */
  @Override
  public void setCenter( SkitchDomPoint center )
  {
  
  }

  @Override
  public void setTheta( float theta )
  {
  
  }
  
  @Override
  public void setXRadius( float xRad )
  {
  
  }

  @Override
  public void setYRadius( float yRad )
  {
  
  }
}
