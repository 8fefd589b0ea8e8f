/*
 * Renders an SVG drawable resource into a PNG file in the shared temp directory. It returns the
 * file's URI, its bytes and length, and the SVG's own width and height, or null on any failure.
 * toHex is an unrelated helper that turns bytes into a hex string.
 */
package com.evernote.clipper;

import static app.text.TextHelpers.createWithMarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.FileUtils2;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.io.File;
import java.io.FileOutputStream;

public class ClipIllustration {

    protected static final TaggedLogger LOG = createWithMarker(ClipActivity.class.getSimpleName(), "tag",
            ClipActivity.class.getSimpleName(), null);

    /**
     * Each byte becomes two lowercase hex digits and negative bytes appear as their unsigned
     * value: {0x0A, -1} gives "0aff", and an empty array gives "".
     */
    public static String toHex(byte[] buffer) {
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static IllustrationResult createIllustration(Context context, int resId) {
        FileOutputStream fos = null;

        try {
            SVGBuilder svg = new SVGBuilder();
            svg.readFromResource(context.getResources(), resId);
            SVG picture = svg.build();

            // The file is named after the resource id, so rendering the same resource again
            // overwrites the same file.
            File image = new File(AppLocator.file().getSharedTempPath(), resId + ".png");
            fos = new FileOutputStream(image);
            RectF bounds = picture.getBounds();
            // The bitmap uses the SVG bounds converted to pixels, while the result's width and
            // height keep the unconverted bounds truncated to int.
            int width = DeviceHelper.toPixels(bounds.width());
            int height = DeviceHelper.toPixels(bounds.height());

            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(bmp);
            // The whole picture is scaled into the bitmap's full rectangle.
            c.drawPicture(picture.getPicture(), new Rect(0, 0, width, height));

            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            // The stream is flushed first so the read-back sees the complete PNG; blockingGet
            // makes this thread wait for the asynchronous read.
            byte[] data = (byte[]) FileUtils2.readFileBytesAsync(image).blockingGet();

            return new IllustrationResult(Uri.fromFile(image), data, (int) image.length(),
                    (int) bounds.width(), (int) bounds.height());

        } catch (Throwable th) {
            // Throwable is caught, so errors as well as exceptions are logged and end in the null
            // return that callers must check.
            LOG.error("error attaching illustration to draft", th);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    public static class IllustrationResult {
        public Uri uri;
        public byte[] data;
        public int size;
        public int width;
        public int height;

        public IllustrationResult(Uri uri, byte[] data, int size, int width, int height) {
            this.uri = uri;
            this.data = data;
            this.size = size;
            this.width = width;
            this.height = height;
        }
    }

}
