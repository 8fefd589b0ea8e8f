package com.evernote.eninkcontrol.surface.zerolatency;

import app.market.CursorUtils;
import n.c.e.i_2;
import n.c.g.o3;

class KalmanFilter {

  private n.c.g.a solver;

  /**
   * The internal state of the filter.
   */
  public i_2 state;
  /**
   * The covariance of the state.
   */
  public i_2 covariance;
  /**
   * The process model noise (Q).
   */
  public i_2 processNoise;
  /**
   * The measurement noise (R).
   */
  public i_2 measurementNoise;
  /**
   * The state transition matrix (F).
   */
  public i_2 transitionMatrix;
  /**
   * The measurement matrix (H).
   */
  public i_2 measurementMatrix;
  /**
   * The Kalman gain (K)
   */
  public i_2 gain;

  private o3[] predictSteps;
  private o3[] updateSteps;

  /**
   * Initializes the Kalman filter.
   *
   * @param stateDim The dimensionality of the state.
   * @param measureDim The dimensionality of the measurement.
   */
  public KalmanFilter(int stateDim, int measureDim) {
    solver = new n.c.g.a();

    state = new i_2(stateDim, 1);
    covariance = CursorUtils.createMatrix(stateDim, stateDim);
    processNoise = CursorUtils.createMatrix(stateDim, stateDim);
    measurementNoise = CursorUtils.createMatrix(measureDim, measureDim);
    transitionMatrix = new i_2(stateDim, stateDim);
    measurementMatrix = new i_2(measureDim, stateDim);
    gain = new i_2(stateDim, measureDim);

    // Runs before the matrices are bound, so the filter starts from a zero state and zero gain.
    reset();
    // The names bound here must match the symbols used in the equations compiled below, and the
    // matrices are bound by reference, so later set() calls on these fields reach the compiled
    // steps.
    solver.e(state, "x",
             covariance, "P",
             processNoise, "Q",
             measurementNoise, "R",
             transitionMatrix, "F",
             measurementMatrix, "H",
             gain, "K");
    // A placeholder z is bound before compiling so the update equations can refer to it; update()
    // rebinds it to each real measurement.
    solver.d(new i_2(measureDim, 1), "z");

    predictSteps = new o3[] {
      solver.f("x = F * x"),
      solver.f("P = F * P * F' + Q")
    };

    updateSteps = new o3[] {
      solver.f("y = z - H * x"),
      solver.f("S = H * P * H' + R"),
      solver.f("K = P * H' * inv(S)"),
      solver.f("x = x + K * y"),
      solver.f("I_KH = eye(P) - K * H"),
      solver.f("P = I_KH * P * I_KH' + K * R * K'")
    };


  }

  /**
   * Predicts the model's state at the next time step.
   */
  public void predict() {
    for (o3 step: predictSteps) {
      step.a();
    }
  }

  /**
   * Resets the state, covariance and gain.
   */
  public void reset() {
    CursorUtils.fill(state, 0.0);

    CursorUtils.resetMatrix(covariance);
    CursorUtils.fill(gain, 0.0);
  }


  /**
   * Corrects the state given the received measurement.
   */
  public void update(i_2 measurement) {

    // The measurement must have measureDim rows and one column, matching the placeholder bound in
    // the constructor.
    solver.d(measurement, "z");
    for (o3 step: updateSteps) {
      step.a();
    }
  }}
