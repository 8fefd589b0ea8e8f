// Stand-in for the iText PDF library (its served versions are AGPL, so not used): writes a PDF
// whose pages each hold placed images, JPEG-encoded.
package com.itextpdf.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** An image to place on a page, kept as JPEG bytes, with its scale and position. */
public class Image extends Rectangle {
    private final byte[] jpeg;
    private float scaledWidth;
    private float scaledHeight;
    private float absoluteX;
    private float absoluteY;

    private Image(byte[] jpeg, int width, int height) {
        super(0, 0, width, height);
        this.jpeg = jpeg;
        scaledWidth = width;
        scaledHeight = height;
    }

    /** Reads an image from its encoded bytes; a JPEG is kept as it is, others are re-encoded. */
    public static Image getInstance(byte[] data) throws BadElementException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new BadElementException("Not an image");
        }
        if ("image/jpeg".equals(bounds.outMimeType)) {
            return new Image(data, bounds.outWidth, bounds.outHeight);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return new Image(out.toByteArray(), bitmap.getWidth(), bitmap.getHeight());
    }

    public void scalePercent(float percent) {
        scaledWidth = getWidth() * percent / 100f;
        scaledHeight = getHeight() * percent / 100f;
    }

    public void setAbsolutePosition(float x, float y) {
        absoluteX = x;
        absoluteY = y;
    }

    public byte[] getRawData() {
        return jpeg;
    }

    public float getScaledWidth() {
        return scaledWidth;
    }

    public float getScaledHeight() {
        return scaledHeight;
    }

    public float getAbsoluteX() {
        return absoluteX;
    }

    public float getAbsoluteY() {
        return absoluteY;
    }
}
