package com.evernote.android.bitmap.cache;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.BitmapHelper;

/** An image that the bitmap cache can read: its encoded data for a key, or null when it is gone. */
public interface BitmapSource<K extends BitmapRequest> {
    @Nullable
    BitmapHelper getBitmapHelper(K key);
}
