/*
 * Extrapolates a short run of future stroke points from a MotionTracker's filtered motion. Call
 * addSamples first. predictPoints needs at least four tracked samples and returns one reused list,
 * so each call clears the previous result.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.ejml.data.DMatrix2;
import org.ejml.dense.fixed.NormOps_DDF2;

public class StrokePredictor {

  private MotionTracker tracker = new MotionTracker(0.01, 1);

  private DMatrix2 lastPoint = new DMatrix2();
  private long lastTime = 0;
  private List<Float> intervals = new LinkedList<>();

  private float averageInterval = 0;

  private DMatrix2 position = new DMatrix2();
  private DMatrix2 velocity = new DMatrix2();
  private DMatrix2 acceleration = new DMatrix2();
  private DMatrix2 jerk = new DMatrix2();
  private ArrayList<Sample> output = new ArrayList<>();

  private int latencyMs;

  public StrokePredictor(int latencyMs) {
    this.latencyMs = latencyMs;

    tracker.reset();
    lastTime = 0;
  }

  public void addSamples(List<Sample> samples) {
    for (Sample sample: samples) {
      tracker.addSample(sample);

      lastPoint.a1 = sample.x;
      lastPoint.a2 = sample.y;

      // Only the first twenty timestamp gaps are averaged, after which averageInterval stays
      // fixed; while lastTime is still 0, no gap is recorded.
      if (intervals.size() < 20 && lastTime > 0) {
        float interval = sample.timestamp - lastTime;
        intervals.add(interval);

        // compute the average
        float sum = 0;
        for (float x: intervals) {
          sum += x;
        }
        averageInterval = sum / intervals.size();
      }

      lastTime = sample.timestamp;
    }
  }

  public List<Sample> predictPoints() {
    output.clear();

    if (tracker.getSampleCount() < 4) {
      return output;  // not enough samples to make a prediction
    }

    position.set(lastPoint);
    velocity.set(tracker.getVelocity());
    acceleration.set(tracker.getAcceleration());
    jerk.set(tracker.getJerk());

    double bias = tracker.getBias();
    double biasRate = tracker.getBiasRate();

    double velFactorMin = 0.0;
    double velFactorRange = 2.0;


    // Speed per average interval is scaled over the range 0..2 and clamped to [0,1]; jerkFactor
    // falls from 1 to 0 as the jerk norm rises from 0.02 to 0.2.
    double velFactor = Math.min(1.0, Math.max((NormOps_DDF2.normF(velocity) / averageInterval - velFactorMin) / velFactorRange, 0.0));

    double jerkFactorMin = 0.02f;
    double jerkFactorRange = 0.18f;
    double jerkFactor = 1.0 - Math.min(1.0, Math.max((NormOps_DDF2.normF(jerk) - jerkFactorMin) / jerkFactorRange, 0.0));

    double cappedJerkFactor = velFactor * jerkFactor;

    double step = 1;

    int actualLatency = latencyMs;

    // For example, latency 40, interval 8 and speed 8 give velFactor 0.5; a jerk norm of 0.11
    // gives jerkFactor 0.5; so ceil(5 * 0.25) = 2 points.
    int latencySamples = (int)Math.ceil(actualLatency / averageInterval * cappedJerkFactor);

    // Each step integrates jerk into acceleration, acceleration into velocity and velocity into
    // position with fixed weights, starting from the last raw point. The loop stops early once the
    // extrapolated bias drops below 0.1.
    for (int i = 0; i < latencySamples; i++) {

      acceleration.a1 += jerk.a1 * 0.1f;
      acceleration.a2 += jerk.a2 * 0.1f;

      velocity.a1 += acceleration.a1 * 0.5;
      velocity.a2 += acceleration.a2 * 0.5;

      position.a1 += velocity.a1 * step;
      position.a2 += velocity.a2 * step;

      bias += biasRate;

      if (bias < 0.1) {
        break;
      }

      Sample s = new Sample(0, (float)position.a1, (float)position.a2, (float)bias);
      output.add(s);
    }

    return output;
  }

  public void setLatencyMs(int latencyMs) {
    this.latencyMs = latencyMs;
  }
}
