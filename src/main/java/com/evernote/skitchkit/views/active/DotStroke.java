/*
 * Records where a vector tool was tapped and turns that spot into a tiny path, so the tap draws as
 * a dot. The line width and color are taken from the editor state once, at construction.
 * onNewPoint and onSingleTapUp each store the touch position, and getEnumerablePath builds the
 * path from it.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Point;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.editor.EditorState;

/**
 * A zero-distance stroke used when users simply tap the screen with a vector tool.
 */
public class DotStroke extends BaseVectorActiveNode {

  private Point mTouchPoint;

  public static final int DOT_SLOP = 1;

  public DotStroke(EditorState state) {
    this.setLineWidth(state.getMatrixAdjustedLineWidth());
    this.setStrokeColor(new SkitchDomColor(state.getCurrentlySelectedColor()));

  }

  @Override
  public void acceptProducerVisitor(ToolVisitor pv) {
    pv.execute(this);
  }

  @Override
  public void finish() {

  }

  @Override
  public EnumerablePath getEnumerablePath() {
    // Needs mTouchPoint to have been set by onNewPoint or onSingleTapUp first, because the path is
    // built only from that point.
    EnumerablePath path = new EnumerablePath();
    path.moveTo(mTouchPoint.x, mTouchPoint.y);
    // A one-pixel diagonal segment gives the path a nonzero length. For a touch at (10.7, 20.2)
    // the point is stored as (10, 20), so the segment runs from (10, 20) to (11, 21).
    path.lineTo(mTouchPoint.x + 1, mTouchPoint.y + 1);
    return path;
  }

  @Override
  public SkitchDomNode getWrappedNode() {
    return null;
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

  @Override
  public boolean isWrappingCurrentNode() {
    return false;
  }

  @Override
  public void onNewPoint(MotionEvent e, MotionEvent tailPoint, float distX, float distY,
      Traversable depthUpdater) {

    // The int casts truncate toward zero. Each call replaces the previous point, so only the
    // latest position is drawn.
    mTouchPoint = new Point((int) e.getX(), (int) e.getY());
  }

  @Override
  public void onScale(ScaleEvent scale) {

  }

  @Override
  public void onSingleTapUp(MotionEvent tapPoint) {
    mTouchPoint = new Point((int) tapPoint.getX(), (int) tapPoint.getY());
  }

  @Override
  public void wipeDelayedDrawingState() {

  }
}
