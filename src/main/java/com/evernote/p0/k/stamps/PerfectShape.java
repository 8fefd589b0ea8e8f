/*
 * Glyph shape built from explicit cubic segments rather than path text. It is centred near the
 * origin with its own translate instead of the inherited one, and both accessors return the one
 * stored path.
 */
package com.evernote.p0.k.stamps;

import android.graphics.Matrix;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;

public class PerfectShape extends ViewShape {
    private EnumerablePath shape = new EnumerablePath();

    public PerfectShape() {
        // Each addCubicTo gives two control points and then the endpoint. The final endpoint,
        // 5.052, 5.498, equals this start point, so the close adds no visible segment.
        shape.addMoveTo(5.052f, 5.498f);
        shape.addCubicTo(5.566f, 5.506f, 5.99f, 5.379f, 6.337f, 5.104f);
        shape.addCubicTo(6.743f, 4.782f, 7.143f, 4.433f, 7.478f, 4.040f);
        shape.addCubicTo(9.035f, 2.202f, 10.828f, 0.712f, 13.23f, 0.144f);
        shape.addCubicTo(15.627f, -0.424f, 18.348f, 0.754f, 19.486f, 2.833f);
        shape.addCubicTo(20.033f, 3.833f, 20.083f, 4.913f, 19.919f, 6.021f);
        shape.addCubicTo(19.730f, 7.283f, 19.229f, 8.417f, 18.490f, 9.445f);
        shape.addCubicTo(17.855f, 10.332f, 17.165f, 11.177f, 16.523f, 12.059f);
        shape.addCubicTo(15.530f, 13.422f, 14.711f, 14.877f, 14.260f, 16.519f);
        shape.addCubicTo(14.101f, 17.100f, 14.084f, 17.689f, 14.133f, 18.287f);
        shape.addCubicTo(14.149f, 18.467f, 14.142f, 18.653f, 14.112f, 18.834f);
        shape.addCubicTo(14.036f, 19.328f, 13.688f, 19.635f, 13.184f, 19.676f);
        shape.addCubicTo(12.662f, 19.717f, 12.155f, 19.615f, 11.667f, 19.441f);
        shape.addCubicTo(9.669f, 18.719f, 7.725f, 17.881f, 5.907f, 16.764f);
        shape.addCubicTo(4.469f, 15.879f, 3.155f, 14.850f, 2.046f, 13.573f);
        shape.addCubicTo(0.982f, 12.348f, 0.207f, 10.973f, 0.041f, 9.331f);
        shape.addCubicTo(-0.174f, 7.174f, 0.410f, 5.275f, 2.034f, 3.781f);
        shape.addCubicTo(2.939f, 2.947f, 4.008f, 2.617f, 5.231f, 2.937f);
        shape.addCubicTo(5.389f, 2.978f, 5.545f, 3.042f, 5.694f, 3.115f);
        shape.addCubicTo(6.106f, 3.314f, 6.383f, 3.624f, 6.421f, 4.096f);
        shape.addCubicTo(6.460f, 4.584f, 6.183f, 4.906f, 5.804f, 5.142f);
        shape.addCubicTo(5.586f, 5.279f, 5.336f, 5.365f, 5.052f, 5.498f);
        shape.addClose();
        // The outline spans about x -0.17 to 20.08 and y -0.42 to 19.72. Shifting by (-9, -9)
        // places it roughly between -9.4 and 11.1 on each axis, so the start point becomes -3.948,
        // -3.502. matrixTranslate is not applied here.
        Matrix matrix = new Matrix();
        matrix.postTranslate(-9,-9);
        shape.applyTransform(matrix);
    }

    @Override
    public Path getPath() {
        return shape.getPath();
    }

    @Override
    public EnumerablePath getShape() {
        return shape;
    }
}
