/*
 * Places a new stamp on the canvas and sets the direction of its tail. The first point builds a
 * frame the size of the measure frame, centered on the touch, and later points never move it. When
 * a second event is given, the angle from the touch to that event is rounded down to a multiple of
 * 45 degrees and stored as the tail angle. A single tap runs the same path with no second event,
 * so it only places the frame. The node reports itself finished on touch-up and on scale.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.stamps.StampRenderer;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

public class StampPlacer extends SkitchDomStampImpl implements ActiveNode {

  private StampRenderer mRenderer;
  private SkitchMatrix mModelToViewMatrix;
  private SkitchDomRect mMeasureFrame;


  /**
   * Copies only the stamp name from the template and leaves mMeasureFrame unset; the four-argument
   * constructor supplies it, and onNewPoint reads its size.
   */
  protected StampPlacer(SkitchDomStamp test, StampRenderer renderer, SkitchMatrix modelToViewMatrix) {
    mRenderer = renderer;
    mModelToViewMatrix = modelToViewMatrix;
    String name = test.getStampName();
    setStampName(name);
  }

  public StampPlacer(SkitchDomStamp test, StampRenderer renderer, SkitchMatrix modelToViewMatrix,
                     SkitchDomRect measureFrame) {
    this(test, renderer, modelToViewMatrix);
    mMeasureFrame = measureFrame;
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
  public void finish() {

  }

  public SkitchMatrix getModelToViewMatrix() {
    return mModelToViewMatrix;
  }

  @Override
  public SkitchDomNode getWrappedNode() {
    return null;
  }

  public StampRenderer getRenderer() {
    return mRenderer;
  }

  @Override
  public boolean isDraggableWhileDrawing() {
    return false;
  }

  @Override
  public boolean isFinishedOnNewScale() {
    return true;
  }

  @Override
  public boolean isFinishedOnScaleEnd() {
    return true;
  }

  public boolean isFinishedOnTouchDown() {
    return false;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }

  @Override
  public void onNewPoint(MotionEvent motionEvent, MotionEvent endPoint, float distX, float distY,
      Traversable depthUpdater) {
    // The frame is built only on the first point. For a 40x20 measure frame and a touch at (100,
    // 50), the frame's x is 100 - 20 = 80 and its y is 50 - 10 = 40.
    if (getFrame() == null) {
      // Copying the measure frame carries over its width and height before x and y are
      // overwritten.
      SkitchDomRect newFrame = new SkitchDomRect(mMeasureFrame);
      newFrame.setX(motionEvent.getX() - (mMeasureFrame.getWidth() / 2.0f));
      newFrame.setY(motionEvent.getY() - (mMeasureFrame.getHeight() / 2.0f));
      setFrame(newFrame);
    }

    //Snap the angle down to a multiple of 45 degrees
    if (endPoint != null) {
      float dx = endPoint.getX() - motionEvent.getX();
      float dy = endPoint.getY() - motionEvent.getY();
      // atan2 returns an angle from -180 to 180, so adding 360 and taking the remainder maps it
      // into [0, 360). For dx = -1 and dy = -1 the angle is -135, which becomes 225.
      float angle = ((float) Math.toDegrees(Math.atan2(dy, dx)) + 360.0f) % 360.0f;
      // Integer division rounds down for these non-negative angles. For example, 100.4 becomes
      // 100, and 100 / 45 * 45 gives 90.
      setTailAngleInDegrees((((int) angle) / 45) * 45);
    }
  }

  @Override
  public void onScale(ScaleEvent scale) {
  }

  @Override
  public void onSingleTapUp(MotionEvent autoAddDetails) {
    // Passing a null second event skips the tail step, so a tap only places the frame.
    onNewPoint(autoAddDetails, null, 0, 0, null);
  }

  @Override
  public void wipeDelayedDrawingState() {

  }
}
