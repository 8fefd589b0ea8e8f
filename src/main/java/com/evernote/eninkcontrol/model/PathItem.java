/*
 * Declares the contract for stroke-like ink elements: adding and clearing points, building
 * outlines through a BezierPathBuilder, exposing points, samples, bounds and path geometry, hit
 * testing points, transforming selected points and changing color and width. Both static factories
 * build an InkStroke, so callers get a concrete stroke without naming that class.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

import com.evernote.eninkcontrol.curve.sampling.SamplePoint;

public abstract class PathItem extends InkElement {

  public static PathItem createStroke(float initialStrokeWidth, int color) {
    return new InkStroke(initialStrokeWidth, color);
  }

  /**
   * Builds a new InkStroke from the source item, passing false as the second argument.
   */
  public static PathItem copyStroke(PathItem srcItem) {
    return new InkStroke(srcItem, false);
  }

  public abstract void addPoint(StrokePoint point);

  public abstract float[] buildOutline(BezierPathBuilder builder, float scale, int anchorIndex, boolean preserveLastPoint, boolean isSelecting);

  public abstract void appendBezier(BezierPathBuilder builder, float scale);

  public abstract void clearPoints();

  public abstract Path toPath();

  public abstract float[] getBoundsArray();

  public abstract float[] getPointData();

  public abstract int getPointCount();

  public abstract List<StrokePoint> getPoints();

  public abstract List<SamplePoint> getSamples();

  public abstract int getSegmentCount();

  public abstract float getWidth();

  public abstract int hitTestPoint(float x, float y, float radius, int startIndex, float[] result);

  public abstract boolean isClosedShape();

  public abstract boolean isFilled();

  public abstract boolean isSmooth();

  public abstract void setColor(int color);

  public abstract void setWidth(float width);

  public abstract boolean transformPoints(int[] indexes, Matrix matrix);

  protected PathItem() {
    super(1);
  }
}
