package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.EncodedImage;

/** Decodes an encoded image down to the smallest sample that still covers the requested size. */
public final class DefaultBitmapDecoder<K extends BitmapRequest> implements BitmapDecoder<K> {

    @Override
    public Bitmap getBitmap(K key, EncodedImage image, int width, int height, @Nullable BitmapPool pool) {
        int minWidth = width > 0 ? width : Integer.MAX_VALUE;
        int minHeight = height > 0 ? height : Integer.MAX_VALUE;
        return image.toDecoder().decodeResized(minWidth, minHeight, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null);
    }
}
