package com.evernote.skitchkit.models;

import android.graphics.Matrix;

/**
 * A node's own 2D affine transform (a b c d tx ty, as x' = a*x + c*y + tx, y' = b*x + d*y + ty).
 */
public class SkitchAffineTransform {
    private final float[] values = {1, 0, 0, 1, 0, 0};

    public SkitchAffineTransform() {
    }

    public SkitchAffineTransform(float a, float b, float c, float d, float tx, float ty) {
        values[0] = a;
        values[1] = b;
        values[2] = c;
        values[3] = d;
        values[4] = tx;
        values[5] = ty;
    }

    public float[] getValues() {
        return values.clone();
    }

    public Matrix toMatrix() {
        Matrix m = new Matrix();
        m.setValues(new float[]{values[0], values[2], values[4], values[1], values[3], values[5], 0, 0, 1});
        return m;
    }
}
