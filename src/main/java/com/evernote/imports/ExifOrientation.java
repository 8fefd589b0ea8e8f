/*
 * Reads the EXIF orientation tag of the image behind a URI, defaulting to normal when the tag is
 * missing, and maps it to a clockwise rotation in degrees.
 */
package com.evernote.imports;

import android.content.ContentResolver;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class ExifOrientation {

  private ExifInterface exifInterface;
  private int orientation;
  private int rotation;

  public static ExifOrientation fromUri(ContentResolver resolver, Uri uri) throws IOException {
    ExifOrientation o = new ExifOrientation();
    try (InputStream in = resolver.openInputStream(uri)) {
      o.exifInterface = new ExifInterface(in);
    }

    o.orientation =
        o.exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    // Only the three pure rotations give a nonzero angle; normal and mirrored orientations stay at
    // 0, while getOrientation still reports the raw tag.
    o.rotation = 0;
    if (o.orientation == ExifInterface.ORIENTATION_ROTATE_90) {
      o.rotation = 90;
    } else if (o.orientation == ExifInterface.ORIENTATION_ROTATE_180) {
      o.rotation = 180;
    } else if (o.orientation == ExifInterface.ORIENTATION_ROTATE_270) {
      o.rotation = 270;
    }

    return o;
  }

  public int getOrientation() {
    return orientation;
  }

  public int getRotation() {
    return rotation;
  }

}
