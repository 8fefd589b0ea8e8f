/*
 * Keeps a running long total under the object's lock: accumulate adds to it, reset zeroes it,
 * start overwrites it, and isExpired hands the total and the fixed threshold to
 * TimeUtils.isOlderThan.
 */
package com.evernote.help;

import com.evernote.util.TimeUtils;

/**
 * Accumulates elapsed time and tests it against a threshold.
 */
public class ElapsedTimer
{
  private long threshold;
  private long elapsed;

  public ElapsedTimer(long thresh) {
    threshold = thresh;
    elapsed = 0;
  }

  public synchronized void accumulate(long elapseTime) {
    elapsed += elapseTime;
  }

  public synchronized boolean isExpired() {
    return TimeUtils.isOlderThan(elapsed, threshold);
  }

  /**
   * Reset you clock
   */
  public synchronized void start() {
    // Replaces the total with the current wall-clock time in milliseconds instead of adding to it,
    // so later accumulate calls add on top of that timestamp.
    long now = System.currentTimeMillis();
    synchronized (this) {
     elapsed = now;
    }
  }

  public synchronized void reset() {
    elapsed = 0L;
  }
}
