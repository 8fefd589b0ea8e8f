package com.evernote.eninkcontrol.surface.zerolatency;

import org.ejml.data.DMatrixRMaj;
import org.ejml.dense.row.CommonOps_DDRM;
import org.ejml.equation.Equation;
import org.ejml.equation.Sequence;

class KalmanFilter {

  private Equation solver;

  /**
   * The internal state of the filter.
   */
  public DMatrixRMaj state;
  /**
   * The covariance of the state.
   */
  public DMatrixRMaj covariance;
  /**
   * The process model noise (Q).
   */
  public DMatrixRMaj processNoise;
  /**
   * The measurement noise (R).
   */
  public DMatrixRMaj measurementNoise;
  /**
   * The state transition matrix (F).
   */
  public DMatrixRMaj transitionMatrix;
  /**
   * The measurement matrix (H).
   */
  public DMatrixRMaj measurementMatrix;
  /**
   * The Kalman gain (K)
   */
  public DMatrixRMaj gain;

  private Sequence[] predictSteps;
  private Sequence[] updateSteps;

  /**
   * Initializes the Kalman filter.
   *
   * @param stateDim The dimensionality of the state.
   * @param measureDim The dimensionality of the measurement.
   */
  public KalmanFilter(int stateDim, int measureDim) {
    solver = new Equation();

    state = new DMatrixRMaj(stateDim, 1);
    covariance = CommonOps_DDRM.identity(stateDim, stateDim);
    processNoise = CommonOps_DDRM.identity(stateDim, stateDim);
    measurementNoise = CommonOps_DDRM.identity(measureDim, measureDim);
    transitionMatrix = new DMatrixRMaj(stateDim, stateDim);
    measurementMatrix = new DMatrixRMaj(measureDim, stateDim);
    gain = new DMatrixRMaj(stateDim, measureDim);

    // Runs before the matrices are bound, so the filter starts from a zero state and zero gain.
    reset();
    // The names bound here must match the symbols used in the equations compiled below, and the
    // matrices are bound by reference, so later set() calls on these fields reach the compiled
    // steps.
    solver.alias(state, "x",
             covariance, "P",
             processNoise, "Q",
             measurementNoise, "R",
             transitionMatrix, "F",
             measurementMatrix, "H",
             gain, "K");
    // A placeholder z is bound before compiling so the update equations can refer to it; update()
    // rebinds it to each real measurement.
    solver.alias(new DMatrixRMaj(measureDim, 1), "z");

    predictSteps = new Sequence[] {
      solver.compile("x = F * x"),
      solver.compile("P = F * P * F' + Q")
    };

    updateSteps = new Sequence[] {
      solver.compile("y = z - H * x"),
      solver.compile("S = H * P * H' + R"),
      solver.compile("K = P * H' * inv(S)"),
      solver.compile("x = x + K * y"),
      solver.compile("I_KH = eye(P) - K * H"),
      solver.compile("P = I_KH * P * I_KH' + K * R * K'")
    };


  }

  /**
   * Predicts the model's state at the next time step.
   */
  public void predict() {
    for (Sequence step: predictSteps) {
      step.perform();
    }
  }

  /**
   * Resets the state, covariance and gain.
   */
  public void reset() {
    CommonOps_DDRM.fill(state, 0.0);

    CommonOps_DDRM.setIdentity(covariance);
    CommonOps_DDRM.fill(gain, 0.0);
  }


  /**
   * Corrects the state given the received measurement.
   */
  public void update(DMatrixRMaj measurement) {

    // The measurement must have measureDim rows and one column, matching the placeholder bound in
    // the constructor.
    solver.alias(measurement, "z");
    for (Sequence step: updateSteps) {
      step.perform();
    }
  }}
