/*
 * Edits a vector shape in view space without changing the wrapped vector. The constructor copies
 * stroke, fill, path and a line width scaled to view units, and mTransformMatrix collects the
 * gesture changes. Every read of the shape parses the path string again and maps it through the
 * model-to-view matrix and then that transform, so the center, bounds and drawn path all reflect
 * the latest drag, scale and rotation. Unlike the arrow and text nodes, a new scale finishes this
 * node as well as a scale end.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;

public class VectorActiveNode extends BaseVectorActiveNode implements ActiveNode
{
  /**
   * Last factor seen by onScale; starting at 0 means the first nonzero factor is applied.
   */
  private float mCurScaleFactor = 0;
  private SkitchDomVector mDomNode;
  /**
   * Gesture transform in view space, applied after model-to-view.
   */
  private SkitchMatrix mTransformMatrix;
  private SkitchMatrix mModelToViewMatrix;
  
  public VectorActiveNode( SkitchDomVector vector, SkitchMatrix modelToViewMatrix )
  {
    mDomNode = vector;
    setStrokeColor( vector.getStrokeColor() );
    float sketchLineWidth = vector.getLineWidth();
    setLineWidth( modelToViewMatrix.getScale() * sketchLineWidth );
    setPath( vector.getPath() );
    setFillColor( vector.getFillColor() );
    mTransformMatrix = new SkitchMatrix();
    mModelToViewMatrix = modelToViewMatrix;
  }
  
  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.execute( this );
  }
  
  @Override
  public void acceptVisitor( SkitchDomVisitor domVisitor )
  {
    domVisitor.execute( this );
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
  public Path getAndroidPath()
  {
    return getEnumerablePath().toAndroidPath();
  }
  
  @Override
  public SkitchDomPoint getCenter()
  {
    Point center = getEnumerablePath().getCenter();
    SkitchDomPoint centerPoint = new SkitchDomPoint();
    centerPoint.setX( center.x );
    centerPoint.setY( center.y );
    return centerPoint;
  }
  
  /**
   * Built fresh on every call, so getCenter, getAndroidPath and the bounds check in onScale each
   * parse the path again.
   */
  @Override
  public EnumerablePath getEnumerablePath()
  {
    String path = getPath();
    EnumerablePath enumerablePath = new EnumerablePath();
    enumerablePath.parse( path );
    enumerablePath.transform( mModelToViewMatrix );
    enumerablePath.transform( mTransformMatrix );
    return enumerablePath;
  }
  
  public SkitchMatrix getModelToViewMatrix()
  {
    return mModelToViewMatrix;
  }
  
  public SkitchMatrix getTransformMatrix()
  {
    return mTransformMatrix;
  }
  
  public SkitchMatrix getViewToModelMatrix()
  {
    if ( null == mModelToViewMatrix )
      return null;
      
    SkitchMatrix matrix = new SkitchMatrix();
    mModelToViewMatrix.invert( matrix );
    
    return matrix;
  }
  
  @Override
  public SkitchDomNode getWrappedNode()
  {
    return mDomNode;
  }
  
  @Override
  public void onNewPoint( MotionEvent motionDown, MotionEvent motionMove, float distanceX, float distanceY,
      Traversable newPointEvaluator )
  {
    // Negated like the arrow: a distance of (5, -2) shifts the shape by (-5, 2).
    mTransformMatrix.postTranslate( -distanceX, -distanceY );
  }
  
  @Override
  public boolean isDraggableWhileDrawing()
  {
    return false;
  }
  
  @Override
  public void onScale( ScaleEvent scaleEvent )
  {
    if ( scaleEvent == null || mTransformMatrix == null )
    {
      return;
    }
    else if ( mCurScaleFactor == scaleEvent.getScaleFactor() )
    {
      return;
    }
    else
    {
      // The factor is recorded before the area check, so a repeat of a refused factor is also
      // skipped.
      mCurScaleFactor = scaleEvent.getScaleFactor();
    }
    if ( scaleEvent.getScaleFactor() < 1 )
    {
      // Shrinking stops once the view-space bounds cover less than 100 square units: bounds of 8
      // by 10 have area 80, so a 0.8 event returns here and its rotation is skipped too.
      RectF bounds = getEnumerablePath().getBounds();
      float height = bounds.height();
      float width = bounds.width();
      float area = height * width;
      if ( area < 100 )
      {
        return;
      }
      mTransformMatrix.postScale( scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY() );
    }
    else
    {
      mTransformMatrix.postScale( scaleEvent.getScaleFactor(), scaleEvent.getScaleFactor(), getCenter().getX(), getCenter().getY() );
    }
    // Each getCenter call here finds the center again from the path as just scaled.
    mTransformMatrix.postRotate( scaleEvent.getRotation(), getCenter().getX(), getCenter().getY() );
  }
  
  @Override
  public void onSingleTapUp( MotionEvent releaseEvent )
  {
    // final step of the touch, the user has stopped interacting with the
    // screen
    
  }
  
  public void setModelToViewMatrix( SkitchMatrix modelToViewMatrix )
  {
    mModelToViewMatrix = modelToViewMatrix;
  }
  
  /**
   * Stores the inverse of the given view-to-model matrix as the model-to-view matrix.
   */
  public void setViewToModelMatrix( SkitchMatrix viewToModel )
  {
    SkitchMatrix matrix = new SkitchMatrix();
    viewToModel.invert( matrix );
    setModelToViewMatrix( matrix );
  }
  
  @Override
  public void wipeDelayedDrawingState()
  {
    // nothing special
  }
  
  @Override
  public void finish()
  {
    // nothing to do here
  }
  
  @Override
  public boolean isWrappingCurrentNode()
  {
    return true;
  }
}
