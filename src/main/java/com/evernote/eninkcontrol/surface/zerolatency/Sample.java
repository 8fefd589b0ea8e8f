package com.evernote.eninkcontrol.surface.zerolatency;

/**
 * One pen sample fed to the predictor: its time in ms, its position and its z value (pressure or,
 * for predicted samples, the extrapolated bias).
 */
public class Sample {
  public final long timestamp;
  public final float x;
  public final float y;
  public final float z;

  public Sample(long timestamp, float x, float y, float z) {
    this.timestamp = timestamp;
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
