/*
 * Exposes a polygon being edited whose vertices are mapped into view space, through model-to-view
 * and then the gesture transform, on every read; vertices cannot be set.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;

public class PolygonActiveNode extends VectorActiveNode implements SkitchDomPolygon
{
  private SkitchDomPolygon mPolygon;

  public PolygonActiveNode( SkitchDomPolygon polygon, SkitchMatrix modelToViewMatrix ) 
  {
    super(polygon, modelToViewMatrix);
    mPolygon = polygon;
  }

  @Override
  public void acceptProducerVisitor( ToolVisitor toolVisitor )
  {
    toolVisitor.visitSelection(this);
  }
  
  @Override
  public SkitchDomPoint[] getVertices()
  {

    SkitchDomPoint[] vertices = mPolygon.getVertices();
    // Output keeps the input order and length, so an empty vertex array gives an empty array; each
    // entry is a new point, leaving the wrapped polygon's vertices in model coordinates.
    SkitchDomPoint[] transformedVertices = new SkitchDomPoint[vertices.length];

    for (int i = 0; i < vertices.length; i++) {
      SkitchDomPoint initialPoint = vertices[i];
      SkitchDomPoint point = new SkitchDomPoint( initialPoint );
      getModelToViewMatrix().mapPoint( point );
      getTransformMatrix().mapPoint( point );
      transformedVertices[i] = point;

    }
    return transformedVertices;

  }

  @Override
  public void setVertices( SkitchDomPoint[] vertices )
  {
    // Any call throws, so callers must not edit vertices through this node.
    throw new UnsupportedOperationException();
  }


  @Override
  public SkitchDomPolygon getWrappedNode()
  {
    return mPolygon;
  }
  
}
