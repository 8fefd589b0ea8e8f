package com.evernote.eninkcontrol.model;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A page-space rectangle that knows when nothing has been added to it yet ("unset"), so that the
 * first point or rectangle unioned in sets it instead of growing it from the origin. A new
 * rectangle and one after setEmpty() are unset.
 */
public class PURectF extends RectF {
  private boolean unset;

  public PURectF() {
    setEmpty();
  }

  public PURectF(float left, float top, float right, float bottom) {
    super(left, top, right, bottom);
  }

  public PURectF(RectF r) {
    super(r);
    if (r instanceof PURectF) {
      unset = ((PURectF) r).unset;
    }
  }

  public boolean isUnset() {
    return unset;
  }

  /** True when nothing was ever added: an erase or split that touched no stroke. */
  public boolean isNullRect() {
    return unset;
  }

  public boolean isInfinite() {
    return !unset && left == -Float.MAX_VALUE && top == -Float.MAX_VALUE
        && right == Float.MAX_VALUE && bottom == Float.MAX_VALUE;
  }

  @Override
  public void setEmpty() {
    super.setEmpty();
    unset = true;
  }

  @Override
  public void set(float left, float top, float right, float bottom) {
    super.set(left, top, right, bottom);
    unset = false;
  }

  @Override
  public void set(RectF src) {
    super.set(src);
    unset = src instanceof PURectF && ((PURectF) src).unset;
  }

  @Override
  public void set(Rect src) {
    set(src.left, src.top, src.right, src.bottom);
  }

  public void set(int left, int top, int right, int bottom) {
    set((float) left, (float) top, (float) right, (float) bottom);
  }

  @Override
  public void union(float x, float y) {
    if (unset) {
      set(x, y, x, y);
    } else {
      left = Math.min(left, x);
      top = Math.min(top, y);
      right = Math.max(right, x);
      bottom = Math.max(bottom, y);
    }
  }

  /** Adds a rectangle; an unset one adds nothing, and into an unset one it is copied. */
  @Override
  public void union(RectF r) {
    if (r == null || (r instanceof PURectF && ((PURectF) r).unset)) {
      return;
    }
    if (unset) {
      set(r.left, r.top, r.right, r.bottom);
    } else {
      union(r.left, r.top);
      union(r.right, r.bottom);
    }
  }

  public void union(PURectF r) {
    union((RectF) r);
  }

  /** Maps both corners through the matrix, using tmp (four floats) as scratch. */
  public void transform(Matrix m, float[] tmp) {
    if (unset) {
      return;
    }
    tmp[0] = left;
    tmp[1] = top;
    tmp[2] = right;
    tmp[3] = bottom;
    m.mapPoints(tmp);
    super.set(tmp[0], tmp[1], tmp[2], tmp[3]);
  }

  /**
   * Maps the rectangle through the matrix and grows it by one pixel on each side, for
   * antialiased edges. Returns false when there is nothing to map.
   */
  public boolean transformWithMargin(Matrix m, float[] tmp) {
    if (unset) {
      return false;
    }
    transform(m, tmp);
    normalize();
    inset(-1f, -1f);
    return width() > 0 && height() > 0;
  }

  /** Swaps the edges so that left <= right and top <= bottom. */
  public void normalize() {
    sort();
  }
}
