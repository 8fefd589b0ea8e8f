package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.EncodedImage;

/** Decodes the image of a key at least as large as the given size, reusing bitmaps of the pool. */
public interface BitmapDecoder<K extends BitmapRequest> {
    Bitmap getBitmap(K key, EncodedImage image, int width, int height, @Nullable BitmapPool pool);
}
