/*
 * Keeps an arrow being edited in view space. The constructor copies the arrow's endpoints in model
 * coordinates and scales its line width and head size into view units, while mTransformMatrix
 * gathers the gesture changes. Each endpoint getter maps the stored model point through the
 * model-to-view matrix and then through that transform, so drags, scales and rotations show
 * without touching the arrow. onNewPoint adds translation, and onScale adds scale and rotation
 * about the current center, skipping repeated factors and any shrink that would make the arrow too
 * short.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;

public class ArrowActiveNode extends ActiveArrow implements ActiveNode
{
  private SkitchDomArrow mDomNode;
  private SkitchMatrix mTransformMatrix;
  private SkitchMatrix mModelToViewMatrix;
  /**
   * Endpoints stay in model coordinates and are not changed after construction.
   */
  private SkitchDomPoint mStartPoint;
  private SkitchDomPoint mEndPoint;
  /**
   * Last scale factor seen by onScale; it starts at 0, so a first event with any nonzero factor is
   * applied.
   */
  private float mCurScaleFactor = 0; 
  
  public ArrowActiveNode(SkitchDomArrow arrow, SkitchMatrix modelToViewMatrix)
  {
    mDomNode = arrow;
    mStartPoint = new SkitchDomPoint(arrow.getStartPoint());
    mEndPoint = new SkitchDomPoint(arrow.getEndPoint());
    setStrokeColor( arrow.getStrokeColor() );
    float sketchLineWidth = arrow.getLineWidth();
    // View width is model width times the matrix scale, so width 2 at scale 1.5 draws 3 wide; the
    // head size below follows the same rule.
    setLineWidth(modelToViewMatrix.getScale() * sketchLineWidth);
    
    float arrowSize = arrow.getToolArrowSize();
    setToolArrowSize(modelToViewMatrix.getScale() * arrowSize);
    setPath( arrow.getPath() );
    setFillColor( arrow.getFillColor() );
    mTransformMatrix = new SkitchMatrix( );
    mModelToViewMatrix = modelToViewMatrix;
  }
  

  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.visitText( this );    
  }

  @Override
  public SkitchDomPoint getCenter()
  {
    // The center comes back as an android Point with int fields, so it is in whole view pixels.
    Point center = getEnumerablePath().getCenter();
    SkitchDomPoint centerPoint = new SkitchDomPoint();
    centerPoint.setX( center.x );
    centerPoint.setY( center.y );
    return centerPoint;
  }
  
  @Override
  public float getEndX()
  {
    // don't need to make a copy of endpoint here...  just get the values and set them
    float[] temp = new float[2];
    temp[0] = mEndPoint.getX();
    temp[1] = mEndPoint.getY();

    // Model-to-view runs first because the gesture transform is built from screen distances and so
    // works in view space.
    mModelToViewMatrix.mapPoints( temp );
    mTransformMatrix.mapPoints( temp );

    return temp[0];
  }
  
  @Override
  public float getEndY()
  {
    // don't need to make a copy of endpoint here...  just get the values and set them
    float[] temp = new float[2];
    temp[0] = mEndPoint.getX();
    temp[1] = mEndPoint.getY();

    mModelToViewMatrix.mapPoints( temp );
    mTransformMatrix.mapPoints(temp);

    return temp[1];
  }
  
  public SkitchMatrix getModelToViewMatrix()
  {
    return mModelToViewMatrix;
  }

  @Override
  public float getStartX()
  {
    // The points are kept in model space and mapped to the view, then through
    // the current transform, each time they are read
    float[] temp = new float[2];
    temp[0] = mStartPoint.getX();
    temp[1] = mStartPoint.getY();

    mModelToViewMatrix.mapPoints( temp );
    mTransformMatrix.mapPoints( temp );

    return temp[0];
  }

  @Override
  public float getStartY()
  {
    float[] temp = new float[2];
    temp[0] = mStartPoint.getX();
    temp[1] = mStartPoint.getY();
    
    mModelToViewMatrix.mapPoints( temp );
    mTransformMatrix.mapPoints( temp );
    
    return temp[1];
  }

  public SkitchMatrix getViewToModelMatrix()
  {
    // With no model-to-view matrix there is nothing to invert, so null is returned; otherwise a
    // new matrix receives the inverse.
    if (null == mModelToViewMatrix) return null;
    
    SkitchMatrix matrix = new SkitchMatrix();
    mModelToViewMatrix.invert( matrix );
    
    return matrix;
  }

  @Override
  public void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float distanceX, float distanceY,
      Traversable newPointEvaluator )
  {
    // The distances are negated, so a distance of (5, -2) moves the arrow by (-5, 2) in view
    // space.
    mTransformMatrix.postTranslate( -distanceX, -distanceY );
  }

  @Override
  public void onScale( ScaleEvent scaleEvent )
  {
    // A null event, or the same factor as last time, returns before both scaling and rotation.
    if (scaleEvent == null || mTransformMatrix == null)
    {
      return;
    } 
    else if (mCurScaleFactor == scaleEvent.getScaleFactor())
    { 
      return;
    } 
    else {
      mCurScaleFactor = scaleEvent.getScaleFactor();
    }
    // Shrinking is allowed only while the view-space arrow is longer than three head sizes: start
    // (0,0) to end (30,40) is 50 long, which passes with a head size of 10 but not with 20.
    if (scaleEvent.getScaleFactor() < 1) {
      float[] startPoint = new float[] { getStartX(), getStartY() };
      float[] endPoint = new float[] { getEndX(), getEndY() };
      double length = Math.sqrt( Math.pow( endPoint[0] - startPoint[0], 2 ) + Math.pow( endPoint[1] - startPoint[1], 2 ) );
      if (length > 3 * getToolArrowSize() && length > 1)
      {

        mTransformMatrix.postScale( scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY() );

      }
    } else {
      mTransformMatrix.postScale( scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY() );
    }
    // Rotation is applied even when a shrink was refused above.
    mTransformMatrix.postRotate( scaleEvent.getRotation(), getCenter().getX(), getCenter().getY() );
  }

  public void setModelToViewMatrix( SkitchMatrix modelToViewMatrix )
  {
    mModelToViewMatrix = modelToViewMatrix;
    
  }

  /**
   * Stores the inverse of the given matrix as the model-to-view matrix.
   */
  public void setViewToModelMatrix( SkitchMatrix viewToModel )
  {
   SkitchMatrix matrix = new SkitchMatrix();
   viewToModel.invert( matrix );
   setModelToViewMatrix( matrix );
  }

  @Override
  public SkitchDomArrow getWrappedNode()
  {
    return mDomNode;
  }
  
  @Override
  public boolean isDraggableWhileDrawing()
  {
    return false;
  }

  @Override
  public boolean isFinishedOnNewScale()
  {
    return false;
  }
  
  @Override
  public boolean isFinishedOnScaleEnd()
  {
    return true;
  }

  @Override
  public boolean isFinishedOnTouchDown()
  {
    return false;
  }
  
  @Override
  public boolean isFinishedOnTouchUp()
  {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode()
  {
    return true;
  }

  @Override
  public void wipeDelayedDrawingState()
  {
    // not applicable  
  }
}
