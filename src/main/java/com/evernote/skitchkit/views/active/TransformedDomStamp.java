package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchAffineTransform;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Transformed version of SkitchDomStamp that translates all points back and
 * forth for editing.
 */
public class TransformedDomStamp extends SkitchDomStampImpl implements SkitchDomStamp, ActiveNode {
  protected SkitchDomStamp mStamp;
  /**
   * Starts as the identity matrix and collects drag offsets, in view pixels, from onNewPoint.
   */
  private SkitchMatrix mTransformMatrix;
  private SkitchMatrix mModelToViewMatrix;
  private SkitchMatrix mViewToModelMatrix;
  /**
   * A scratch rectangle that getFrame overwrites and returns on every call, so an earlier result
   * changes when getFrame is called again.
   */
  private SkitchDomRect mNewFrame;

  /** The tail angle in degrees. May be null if this stamp has no tail. */
  private Integer mTailInDegrees;

  public TransformedDomStamp(SkitchDomStamp stamp, SkitchMatrix modelToViewMat) {
    mStamp = stamp;
    mTransformMatrix = new SkitchMatrix();
    mModelToViewMatrix = modelToViewMat;
    SkitchMatrix temp = new SkitchMatrix();
    // The inverse is computed once, here, and exposed through getViewtoModelMatrix.
    mModelToViewMatrix.invert(temp);
    mViewToModelMatrix = temp;
    mNewFrame = new SkitchDomRect(stamp.getFrame());
    // A local copy of the tail angle. setTailAngleInDegrees and onScale change only this value,
    // not the wrapped stamp.
    mTailInDegrees = stamp.getTailAngleInDegrees();
  }

  @Override
  public void acceptProducerVisitor(ToolVisitor pv) {
    pv.execute(this);
  }

  @Override
  public void acceptVisitor(SkitchDomVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public CopyOnWriteArrayList<SkitchDomNode> getChildren() {
    return mStamp.getChildren();
  }

  @Override
  public FillPaint getColor() {
    return mStamp.getColor();
  }

  @Override
  public Map<Object, Object> getExtension() {
    return mStamp.getExtension();
  }

  @Override
  public SkitchDomRect getFrame() {
    SkitchDomRect frame = mStamp.getFrame();
    mNewFrame.setX(frame.getX());
    mNewFrame.setY(frame.getY());
    mNewFrame.setHeight(frame.getHeight());
    mNewFrame.setWidth(frame.getWidth());
    // The frame is mapped to view coordinates before the drag is applied, because drag offsets are
    // in view pixels. For a model x of 10 at view scale 2, x becomes 20, and a drag with distX 5
    // leaves it at 15.
    mModelToViewMatrix.mapDomRect(mNewFrame);
    mTransformMatrix.mapDomRect(mNewFrame);
    return mNewFrame;
  }

  @Override
  public String getGuid() {
    return mStamp.getGuid();
  }

  @Override
  public String getLabelGuid() {
    return mStamp.getLabelGuid();
  }

  public SkitchMatrix getModelToViewMatrix() {
    return mModelToViewMatrix;
  }

  @Override
  public String getStampName() {
    return mStamp.getStampName();
  }

  @Override
  public Integer getTailAngleInDegrees() {
    if (mTailInDegrees == null) {
      return null;
    }
    // Snap to 45 degree increments. This calculation will give:
    // for 0: 0
    // for 1-44: 0
    // for 45-89: 45
    // for 90-134: 90
    // etc.
    return mTailInDegrees / 45 * 45;
  }

  @Override
  public String getText() {
    return mStamp.getText();
  }

  @Override
  public SkitchAffineTransform getTransform() {
    return mStamp.getTransform();
  }

  public SkitchMatrix getTransformMatrix() {
    return mTransformMatrix;
  }

  @Override
  public String getType() {
    return mStamp.getType();
  }

  public SkitchMatrix getViewtoModelMatrix() {
    return mViewToModelMatrix;
  }

  @Override
  public boolean hasChildren() {
    return mStamp.hasChildren();
  }

  @Override
  public boolean hasTail() {
    return mStamp.hasTail();
  }

  @Override
  public boolean hasText() {
    return mStamp.hasText();
  }

  // We re-implement onNewPoint here in order to update the transform matrix when the stamp is being moved while active.
  @Override
  public void onNewPoint(MotionEvent e, MotionEvent tailPoint, float distX, float distY, Traversable depthUpdater) {
    // Offsets accumulate across points. Each call shifts the frame by the negated distances, so
    // distX = 5 moves it 5 pixels toward smaller x.
    mTransformMatrix.postTranslate(-distX, -distY);
  }

  // We re-implement onScale here in order to update the tail when the stamp is being scaled, or rotated, while active.
  @Override
  public void onScale(ScaleEvent scale) {
    if (mTailInDegrees != null && scale != null) {
      // Each whole unit of rotation adds 10 degrees, and the int cast drops the fraction. A tail
      // at 90 with rotation 1.7 becomes 100, and rotation 0.6 adds nothing.
      this.mTailInDegrees += (10 * (int) scale.getRotation());
      // Brings the angle back into [0, 360). For example, 10 with rotation -3 gives -20, which
      // becomes 340.
      mTailInDegrees = (mTailInDegrees + 360) % 360;
    }
  }

  @Override
  public boolean renderTextOnRight() {
    if (hasTail()) {
      // Uses the rounded angle. The text goes on the left when the tail points within 45 degrees
      // of 0. For example, 315 and 45 return false, and 90 returns true.
      int tailAngle = (getTailAngleInDegrees() + 360) % 360;
      if (tailAngle >= 315 || tailAngle <= 45) {
        return false;
      }
    }
    return true;
  }

  @Override
  public void setGuid(String guid) {
    mStamp.setGuid(guid);
  }

  @Override
  public void setLabelGuid(String guid) {
    mStamp.setLabelGuid(guid);
  }

  @Override
  public void setStampName(String name) {
    mStamp.setStampName(name);
  }

  @Override
  public void setTailAngleInDegrees(Integer angle) {
    mTailInDegrees = angle;
  }

  @Override
  public void setText(String text) {
    // Only "\n" characters are removed before the text is passed to the wrapped stamp.
    mStamp.setText(text.replace("\n", ""));
  }

  @Override
  public void acceptVisitor(SkitchCurrentDrawingVisitor visitor) {
    visitor.execute(this);
  }

  @Override
  public void finish() {}

  @Override
  public SkitchDomStamp getWrappedNode() {
    return mStamp;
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
    return true;
  }

  @Override
  public boolean isFinishedOnTouchUp() {
    return true;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public boolean isWrappingCurrentNode() {
    return true;
  }

  @Override
  public void onSingleTapUp(MotionEvent tapPoint) {}

  @Override
  public void setChildren(CopyOnWriteArrayList<SkitchDomNode> children) {

  }

  @Override
  public void setExtension(Map<Object, Object> extensions) {}

  @Override
  public void setFrame(SkitchDomRect frame) {

  }

  @Override
  public void setGuid(UUID uuid) {
    mStamp.setGuid(uuid);
  }

  @Override
  public void setTransform(SkitchAffineTransform transform) {

  }

  @Override
  public void wipeDelayedDrawingState() {}
}
