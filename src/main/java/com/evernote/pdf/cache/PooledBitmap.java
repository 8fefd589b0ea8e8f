package com.evernote.pdf.cache;

import android.graphics.Bitmap;

import lib.concurrent.pool.PoolNode;

/**
 * Pooled holder of a {@link Bitmap} that can
 * be stored in an intrusively linked list
 */
public class PooledBitmap implements PoolNode {

  private boolean inUse;
  private Bitmap bitmap;
  /**
   * This is the link for the pool's intrusive list. setNext accepts only a PooledBitmap or null;
   * anything else throws ClassCastException.
   */
  private PooledBitmap next;

  /**
   * @return associated {@link Bitmap}
   */
  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * @param bitmap Associated {@link Bitmap}
   */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  @Override
  public boolean isInUse() {
    return inUse;
  }

  @Override
  public void setInUse(boolean value) {
    inUse = value;
  }

  @Override
  public Object getNext() {
    return next;
  }

  @Override
  public void setNext(Object node) {
    this.next = (PooledBitmap) node;
  }
}
