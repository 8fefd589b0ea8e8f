package com.evernote.android.multishotcamera;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.IBinder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns photos for the app (ExifOrientationFixer binds it to straighten a picture before upload).
 * The input is a file path or a content/file uri; the output is always a JPEG file.
 */
public class ImageProcessingService extends Service {

    /**
     * The binder's only method forwards to savePhoto in this service.
     */
    private final IImageProcessingService.Stub binder = new IImageProcessingService.Stub() {
        @Override
        public boolean savePhotoNative(String inputPath, String outputPath, int rotationDegrees,
                                       boolean flipHorizontal, boolean flipVertical) {
            return savePhoto(inputPath, outputPath, rotationDegrees, flipHorizontal, flipVertical);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    boolean savePhoto(String inputPath, String outputPath, int rotationDegrees, boolean flipHorizontal,
                      boolean flipVertical) {
        Bitmap source;
        // The input stream is closed right after decoding, before the bitmap is transformed.
        try (InputStream in = open(inputPath)) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return false;
        }
        // decodeStream gives null when the bytes are not an image it can read.
        if (source == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        // The rotation is applied first and the mirror second, so with 90 degrees and
        // flipHorizontal the picture is turned clockwise and then mirrored left to right.
        matrix.postRotate(rotationDegrees);
        matrix.postScale(flipHorizontal ? -1f : 1f, flipVertical ? -1f : 1f);
        // createBitmap may return the source object itself, which is why the finally block below
        // compares the two before recycling.
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        try (OutputStream out = new FileOutputStream(outputPath)) {
            // The result is JPEG quality 90, and compress's own false is passed on as the result.
            // A path that can't be opened for writing also ends as false.
            return result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            // This check keeps the same bitmap from being recycled twice.
            if (result != source) {
                result.recycle();
            }
            source.recycle();
        }
    }

    private InputStream open(String input) throws IOException {
        Uri uri = Uri.parse(input);
        // Text without a scheme, such as "/sdcard/a.jpg", is taken as a file path and turned into
        // a file uri.
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new java.io.File(input));
        }
        InputStream in = getContentResolver().openInputStream(uri);
        // A null stream becomes an IOException, so savePhoto reports false instead of decoding
        // null.
        if (in == null) {
            throw new IOException("can't open " + input);
        }
        return in;
    }
}
