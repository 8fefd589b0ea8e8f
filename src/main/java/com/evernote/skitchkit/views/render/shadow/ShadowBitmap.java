package com.evernote.skitchkit.views.render.shadow;

import android.graphics.Bitmap;

/**
 * A rendered shadow. Its bitmap starts offsetX/offsetY before the top-left of the shape's
 * bounds, to make room for the blur; a caller draws it moved back by those offsets.
 */
public class ShadowBitmap {
    private final Bitmap bitmap;
    private final float offsetX;
    private final float offsetY;

    public ShadowBitmap(Bitmap bitmap, float offsetX, float offsetY) {
        this.bitmap = bitmap;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /** Null when the shape was empty. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
