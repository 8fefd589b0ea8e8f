package com.evernote.eninkcontrol.model;

import android.graphics.PointF;

/** A size in page units: x is the width and y the height. */
public class PUSizeF extends PointF {
  public PUSizeF() {
  }

  public PUSizeF(float width, float height) {
    super(width, height);
  }

  public PUSizeF(PointF size) {
    super(size.x, size.y);
  }
}
