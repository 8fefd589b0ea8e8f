/*
 * Feeds a StrokePredictor evenly spaced samples along a straight line, then checks that the
 * predicted points carry that line forward. It also checks that three samples give no prediction.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StrokePredictorTest {

  private static List<Sample> line(int count, float step, long interval) {
    List<Sample> samples = new ArrayList<>();
    for (int i = 1; i <= count; i++) {
      // Sample i is at time i*interval and point (i*step, 2*i*step), with a last field of 1; for
      // step 1 and 20 samples the last one is (20, 40) at time 160.
      samples.add(new Sample(i * interval, i * step, 2 * i * step, 1f));
    }
    return samples;
  }

  @Test
  public void predictsAheadAlongTheStroke() {
    StrokePredictor predictor = new StrokePredictor(40);
    predictor.addSamples(line(20, 1f, 8));

    List<Sample> predicted = predictor.predictPoints();

    assertFalse(predicted.isEmpty());
    // Starts at 20, the x of the last real sample, so even the first prediction must lie beyond
    // it.
    float lastX = 20f;
    for (Sample s : predicted) {
      // Each point lies further along the line y = 2x, past the last real sample.
      assertTrue(s.x > lastX);
      // Allows 0.5 of error in y, so predictions need only follow the line closely.
      assertEquals(2 * s.x, s.y, 0.5f);
      lastX = s.x;
    }
  }

  @Test
  public void needsFourSamplesBeforePredicting() {
    StrokePredictor predictor = new StrokePredictor(40);
    predictor.addSamples(line(3, 1f, 8));

    assertTrue(predictor.predictPoints().isEmpty());
  }
}
