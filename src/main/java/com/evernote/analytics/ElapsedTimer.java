/*
 * Measures wall-clock milliseconds between start() and a later stop(), using 0 as the "not yet
 * called" marker for both timestamps.
 */
package com.evernote.analytics;

import com.evernote.logging.tagged.TaggedLogger;

public class ElapsedTimer {
  private long startTime = 0;
  private long stopTime = 0;

  public long getElapsedMillis() {
    // Logs and returns 0 when either call is missing or stop did not come after start. For
    // example, start and stop both at 1000 gives 0.
    if (startTime == 0 || stopTime == 0 || startTime >= stopTime) {
      TaggedLogger.verbose("Start must be called then Stop must be called");
      return 0;
    }
    return stopTime - startTime;
  }

  public void start() {
    startTime = System.currentTimeMillis();
  }

  public void stop() {
    stopTime = System.currentTimeMillis();
  }
}
