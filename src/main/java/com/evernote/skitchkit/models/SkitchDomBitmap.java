package com.evernote.skitchkit.models;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;

/**
 * An image of the document, drawn into its frame. Its pixels are loaded from its URI; an
 * optional crop rect (in model coordinates) limits what is shown.
 */
public class SkitchDomBitmap extends SkitchDomNodeImpl {
    private Bitmap bitmap;
    private String uri;
    private SkitchDomRect cropRect;

    public SkitchDomBitmap() {
        super(TYPE_BITMAP);
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor) {
        visitor.execute(this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public SkitchDomRect getCropRect() {
        return cropRect;
    }

    public void setCropRect(SkitchDomRect cropRect) {
        this.cropRect = cropRect;
    }

    /** Maps model coordinates inside the frame to pixel coordinates of the bitmap. */
    public Matrix getFrameToBitmapMatrix() {
        Matrix m = new Matrix();
        SkitchDomRect frame = getFrame();
        if (frame != null && bitmap != null) {
            m.setRectToRect(frame.getRectF(), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    Matrix.ScaleToFit.FILL);
        }
        return m;
    }
}
