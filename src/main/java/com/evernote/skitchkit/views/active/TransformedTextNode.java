/*
 * Stands in for an existing text node while it is moved or resized. The constructor copies the
 * text, colors, line width, style and a copy of the font from the wrapped node. The origin is kept
 * separately in mNewOrigin. A drag converts the origin to view coordinates, shifts it by the
 * negated drag distances, converts it back to model coordinates and stores the result as a new
 * point. Scale events multiply the copied font size, and an event is skipped when its factor
 * equals the last one applied.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

public class TransformedTextNode extends TextActiveNode {

  private SkitchMatrix mModelToViewmatrix;
  private SkitchMatrix mViewToModelMatrix;
  private SkitchDomText mText;
  private SkitchDomPoint mNewOrigin;
  /**
   * The last scale factor applied. Because it starts at 1.0, an event with factor 1.0 is skipped.
   */
  private float mCurScaleFactor = 1.0f;

  public TransformedTextNode(SkitchDomText textNode, SkitchMatrix modelToViewMatrix) {
    mModelToViewmatrix = modelToViewMatrix;
    mViewToModelMatrix = new SkitchMatrix();
    mModelToViewmatrix.invert(mViewToModelMatrix);
    mText = textNode;
    // At first this is the wrapped node's own origin object. onNewPoint replaces it with a new
    // point instead of changing that object.
    mNewOrigin = textNode.getOrigin();

    setStrokeColor(textNode.getStrokeColor());
    setFillColor(textNode.getFillColor());
    setLineWidth(textNode.getLineWidth());
    setText(textNode.getText());
    setTextStyle(textNode.getTextStyle());
    // Copying the font lets onScale resize it without touching the wrapped node's font.
    SkitchDomFont font = new SkitchDomFont(textNode.getFont());
    font.setSize(font.getSize());
    setFont(font);
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor pv) {
    pv.execute(this);
  }

  @Override
  public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public SkitchDomPoint getOrigin() {
    return mNewOrigin;
  }

  @Override
  public SkitchDomText getWrappedNode() {
    return mText;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }

  @Override
  public void onNewPoint(MotionEvent e, MotionEvent tailPoint, float distX, float distY, Traversable depthUpdater) {
    float[] newPoints = { distX, distY };
    SkitchDomPoint origin = new SkitchDomPoint(getOrigin());
    // The shift is done in view space because the drag distances are in view pixels. At scale 2, a
    // model point (50, 50) becomes (100, 100). With distX 10 and distY -4 it moves to (90, 104),
    // which maps back to (45, 52) in the model.
    mModelToViewmatrix.mapDomPoint(origin);
    origin.translate(-newPoints[0], -newPoints[1]);
    mViewToModelMatrix.mapDomPoint(origin);
    mNewOrigin = origin;

  }


  @Override
  public void onScale(ScaleEvent scale) {
    if (scale == null) {
      return;
    }
    // An exact float comparison, so a repeated factor does nothing, while different factors
    // compound. For example, 20 x 1.2 = 24, and a later factor of 1.5 gives 36.
    if (mCurScaleFactor == scale.getScaleFactor()) {
      return;
    }
    mCurScaleFactor = scale.getScaleFactor();
    SkitchDomFont font = getFont();
    float fontSize = getFont().getSize();
    font.setSize(scale.getScaleFactor() * fontSize);
  }

}
