/*
 * A point in page units that can be built from coordinates or copied from another point, with a
 * straight-line distance: (0,0) to (3,4) gives 5.
 */
package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/** A point in page units. */
public class PUPointF extends PointF {
  public PUPointF() {
  }

  public PUPointF(float x, float y) {
    super(x, y);
  }

  public PUPointF(PointF p) {
    super(p.x, p.y);
  }

  public double distanceTo(PointF p) {
    return Math.hypot(p.x - x, p.y - y);
  }
}
