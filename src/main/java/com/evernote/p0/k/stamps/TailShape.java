/*
 * Builds the tail once as a pentagon whose tip at (86.553, 50) points along +x before the
 * inherited matrixTranslate shift, then hands out copies rotated about the origin.
 */
package com.evernote.p0.k.stamps;

import android.graphics.Matrix;
import android.graphics.Path;

import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.render.pdf.PathSegments;

public class TailShape extends StampShape {

  private EnumerablePath shape = new EnumerablePath();

  private Path path;
  private Matrix rotationMatrix;
  public TailShape() {
    shape.moveTo(74.553f, 65.0f);
    shape.lineTo(58.0f, 65.0f);
    shape.lineTo(58.0f, 35.0f);
    shape.lineTo(74.553f, 35.0f);
    shape.lineTo(86.553f, 50.0f);
    shape.close();
    shape.transform(matrixTranslate);
    path = new Path();
    rotationMatrix = new Matrix();

  }
  @Override
  public Path getPath() {
    return shape.toPath();
  }

  @Override
  public EnumerablePath getShape() {
    return shape;
  }

  /**
   * A new PathSegments each call, parsed from the shape's string form.
   */
  public PathSegments getRotatedShape(int degrees) {
    PathSegments rotated = new PathSegments();
    rotated.parse(shape.toString());
    rotationMatrix.reset();
    rotationMatrix.postRotate(degrees);
    rotated.transform(rotationMatrix);
    return rotated;
  }

  /**
   * Returns the one shared Path field, so each call overwrites the previous result.
   */
  public Path getRotatedPath(int degrees) {
    rotationMatrix.reset();
    rotationMatrix.postRotate(degrees);
    path.set(shape.toPath());
    path.transform(rotationMatrix);
    return path;
  }
}
