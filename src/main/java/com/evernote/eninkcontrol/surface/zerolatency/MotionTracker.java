/*
 * Smooths a stream of pen samples with three independent Kalman filters for x, y and z. All three
 * use the same four-element state model and measure only position. Each addSample call after the
 * first runs predict then update on every filter, then copies the estimates into cached vectors
 * that the getters return. The first sample after construction or reset only seeds the position
 * slot, because there is no prior state to predict from.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import org.ejml.dense.row.CommonOps_DDRM;
import org.ejml.data.DMatrix2;
import org.ejml.data.DMatrixRMaj;

/**
 * Uses Kalman filters to track position, velocity, acceleration and jerk in two directions, plus the sample's z value
 */
public class MotionTracker {

  private DMatrix2 position = new DMatrix2();
  private DMatrix2 velocity = new DMatrix2();
  private DMatrix2 acceleration = new DMatrix2();
  private DMatrix2 jerk = new DMatrix2();
  private double bias = 0;
  private double biasRate = 0;


  private int sampleCount = 0;

  private double processNoise;
  private double measurementNoise;

  private KalmanFilter filterX;
  private KalmanFilter filterY;
  private KalmanFilter filterZ;

  private DMatrixRMaj inputX = new DMatrixRMaj(1, 1);
  private DMatrixRMaj inputY = new DMatrixRMaj(1, 1);
  private DMatrixRMaj inputZ = new DMatrixRMaj(1, 1);

  public MotionTracker(double processNoise, double measurementNoise) {
    this.processNoise = processNoise;
    this.measurementNoise = measurementNoise;

    filterX = createAxisFilter();
    filterY = createAxisFilter();
    filterZ = createAxisFilter();
  }

  /**
   * The state order is position, velocity, acceleration, jerk, advanced by one sample step per
   * predict; only slot 0 is measured, with variance measurementNoise.
   */
  private KalmanFilter createAxisFilter() {
    KalmanFilter filter = new KalmanFilter(4, 1);


    DMatrixRMaj F = new DMatrixRMaj(new double[][] {
        {1, 1, 0.5, 0.16},  // new position = position + velocity + 0.5 * acceleration + 0.16 * jerk
        {0, 1, 1, 0.5},     // new velocity = velocity + acceleration + 0.5 * jerk
        {0, 0, 1, 1},       // new acceleration = acceleration + jerk
        {0, 0, 0, 1}        // new jerk = jerk
    });
    filter.transitionMatrix.set(F);

    // G equals the last column of F, so process noise enters as a jerk disturbance carried through
    // one step.
    DMatrixRMaj G = new DMatrixRMaj(new double[][] {{0.16},{0.5},{1}, {1}});

    // Q = G * G^T, then scaled by the process noise
    DMatrixRMaj Q = filter.processNoise;
    if (G.numRows != Q.numCols || G.numRows != Q.numRows) {
      throw new IllegalArgumentException("Rows and columns of 'c' must be the same as the rows in 'a'");
    }
    // Fills Q with the outer product G*G^T, computing each entry on or above the diagonal once and
    // mirroring it below; upperIndex walks right along the row while lowerIndex walks down the
    // column. For example, Q(0,1) = Q(1,0) = 0.16*0.5 = 0.08 and Q(2,3) = 1.
    for (int row = 0; row < G.numRows; row++) {
      int upperIndex = Q.numCols * row + row;
      int lowerIndex = upperIndex;
      for (int col = row; col < G.numRows; col++) {
        int rowIndex = row * G.numCols;
        int colIndex = col * G.numCols;
        int rowEnd = G.numCols + rowIndex;
        double sum = 0;
        while (rowIndex < rowEnd) {
          sum = G.data[rowIndex] * G.data[colIndex] + sum;
          rowIndex++;
          colIndex++;
        }
        Q.data[upperIndex] = sum;
        Q.data[lowerIndex] = sum;
        lowerIndex += Q.numCols;
        upperIndex++;
      }
    }
    // With processNoise 0.01, the 0.08 entry becomes 0.0008.
    CommonOps_DDRM.scale(processNoise, filter.processNoise);

    DMatrixRMaj H = new DMatrixRMaj(new double[][] {{1, 0, 0, 0}});
    filter.measurementMatrix.set(H);
    filter.measurementNoise.set(0, 0, measurementNoise);

    return filter;
  }

  public int getSampleCount() {
    return sampleCount;
  }

  public double getBias() {
    return bias;
  }

  public double getBiasRate() {
    return biasRate;
  }

  /**
   * The getters return the live vectors that addSample overwrites in place, so callers that keep
   * them see later changes unless they copy.
   */
  public DMatrix2 getVelocity() {
    return velocity;
  }

  public DMatrix2 getAcceleration() {
    return acceleration;
  }

  public DMatrix2 getJerk() {
    return jerk;
  }

  /**
   * Clears the filter states and the sample count so the next sample reseeds positions; the cached
   * vectors and bias keep their old values until then.
   */
  public void reset() {
    filterX.reset();
    filterY.reset();
    filterZ.reset();
    sampleCount = 0;
  }

  public void addSample(Sample sample) {
    if (sampleCount == 0) {
      filterX.state.set(0, 0, sample.x);

      filterY.state.set(0, 0, sample.y);

      filterZ.state.set(0, 0, sample.z);
    } else {
      inputX.set(0, 0, sample.x);
      filterX.predict();
      filterX.update(inputX);

      inputY.set(0, 0, sample.y);
      filterY.predict();
      filterY.update(inputY);

      inputZ.set(0, 0, sample.z);
      filterZ.predict();
      filterZ.update(inputZ);
    }
    sampleCount++;

    // Each filter holds position in slot 0 and velocity in slot 1; for z these are reported as
    // bias and biasRate.
    position.a1 = filterX.state.get(0, 0);
    position.a2 = filterY.state.get(0, 0);

    velocity.a1 = filterX.state.get(1, 0);
    velocity.a2 = filterY.state.get(1, 0);

    acceleration.a1 = filterX.state.get(2, 0);
    acceleration.a2 = filterY.state.get(2, 0);

    jerk.a1 = filterX.state.get(3, 0);
    jerk.a2 = filterY.state.get(3, 0);

    bias = filterZ.state.get(0, 0);
    biasRate = filterZ.state.get(1, 0);
  }
}
