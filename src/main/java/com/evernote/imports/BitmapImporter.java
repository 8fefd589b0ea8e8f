/*
 * Decodes the image behind a content URI into one bitmap of at most 2048 pixels on its long side,
 * turned upright by the EXIF orientation. A bounds-only pass reads the size. A region decoder then
 * reads horizontal strips of about 1 MB each, and each strip is scaled, rotated and drawn at its
 * offset onto one canvas, so the full-size image is not decoded as a single bitmap.
 */
package com.evernote.imports;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import com.evernote.bezier.util.BitmapHelper;

import java.io.IOException;
import java.io.InputStream;

public abstract class BitmapImporter implements ImageSource {

  protected ContentResolver contentResolver;

  public BitmapImporter(Context context) {
    this.contentResolver = context.getContentResolver();
  }

  public Bitmap decodeBitmap(Uri imageUri) throws IOException {
    BitmapFactory.Options opts = new BitmapFactory.Options();

    opts.inPreferredConfig = BitmapHelper.getDefaultConfig();

    BitmapImporter importer = (LegacyBitmapImporter) this;
    // This first pass only fills outWidth and outHeight; the stream is closed and a second one is
    // opened for the real decode.
    opts.inJustDecodeBounds = true;
    InputStream is2 = importer.contentResolver
        .openInputStream(imageUri);

    BitmapFactory.decodeStream(is2, new Rect(0, 0, 0, 0), opts);

    is2.close();

    opts.inScaled = false;
    opts.inJustDecodeBounds = false;
    final int MAX_DIM = 2048;
    int max = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
    // A 4000x3000 image gives 2048 / 4000 = 0.512; smaller images are clamped to 1 so they are not
    // enlarged.
    float scaleMax = ((float) MAX_DIM) / ((float) max);
    if (scaleMax > 1.0f) {
      scaleMax = 1.0f;
    }
    InputStream inputStream = importer.contentResolver.openInputStream(imageUri);
    BitmapRegionDecoder decoder;
    try {
      decoder = BitmapRegionDecoder.newInstance(inputStream, false);
    } finally {
      inputStream.close();
    }
    try {
      Bitmap.Config config = opts.inPreferredConfig;
      int bpp = 4;
      if (config == Bitmap.Config.ARGB_8888) {
        bpp = 4;
      } else if (config == Bitmap.Config.RGB_565) {
        bpp = ImageFormat.getBitsPerPixel(ImageFormat.RGB_565) / 8;
      } else {
        throw new IllegalArgumentException("Can't calculate size for format");
      }
      // bytes decoded per slice
      int scale = 1024 * 1024;
      // Rows per strip, so that a strip stays near 1 MB: for ARGB_8888 and width 4000, 1048576 /
      // 16000 = 65 rows.
      int rowsToLoad = scale / (bpp * opts.outWidth);

      ExifOrientation orientation = ExifOrientation.fromUri(importer.contentResolver, imageUri);
      // Adding 0.5 rounds the size: 0.512 * 4000 gives 2048 and 0.512 * 3000 gives 1536, and a 90
      // or 270 turn swaps them.
      int width = (int) (0.5f + scaleMax * ((float) opts.outWidth));
      int height = (int) (0.5f + scaleMax * ((float) opts.outHeight));

      if (orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
          || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
        int rotatedHeight = width;
        width = height;
        height = rotatedHeight;
      }

      int w = opts.outWidth;
      int h = opts.outHeight;
      int rotate = orientation.getRotation();

      // Rotating about the origin moves content into negative coordinates, and these offsets shift
      // it back onto the canvas: in x for 90 and 180, in y for 180 and 270.
      int offX = 0;
      if (orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90
          || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180) {
        offX = width;
      }
      int offY = 0;
      if (orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180
          || orientation.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270) {
        offY = height;
      }

      Float pxSliceSize = rowsToLoad * scaleMax;
      Bitmap croppedBitmap = null;
      Paint p = new Paint();
      Rect subRegion = new Rect();
      Matrix m = new Matrix();

      croppedBitmap = BitmapHelper
          .createBitmap("OverGingerbreadBitmapImporter", width, height, opts.inPreferredConfig);
      Canvas c = new Canvas(croppedBitmap);
      float modPxHeight = 0;
      // With 3000 rows and 65-row strips, i runs 65, 130 and so on up to 3055, and the last strip
      // is clamped to row 3000.
      for (int i = rowsToLoad; i < h + rowsToLoad; i += rowsToLoad) {

        if (i > h) {
          subRegion.set(0, i - rowsToLoad, w, h);
        } else {
          subRegion.set(0, i - rowsToLoad, w, i);
        }

        Bitmap subset = decoder.decodeRegion(subRegion, opts);
        if (subset != null) {
          m.reset();
          m.setScale(scaleMax, scaleMax);
          // Each strip is scaled, moved down by the scaled rows already drawn (65 * 0.512 = 33.28
          // per strip), then rotated and shifted onto the canvas.
          m.postTranslate(0, modPxHeight);
          m.postRotate(rotate);
          m.postTranslate(offX, offY);
          c.drawBitmap(subset, m, p);
          subset.recycle();
        }
        modPxHeight += pxSliceSize;
      }

      return croppedBitmap;
    } finally {
      // The region decoder is released even when decoding throws.
      decoder.recycle();
    }
  }

}
