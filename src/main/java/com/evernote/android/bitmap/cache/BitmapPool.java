package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;

/** Keeps bitmaps that the cache let go of, for decoding into them again. */
public interface BitmapPool {
    void release(Bitmap bitmap);
}
