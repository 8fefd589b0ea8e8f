package com.evernote.utils;

import android.graphics.Bitmap;

/** Bitmap settings shared by the image importers. */
public final class BitmapHelper {
    private BitmapHelper() {}

    /** The config that imported images are decoded to: full colour with alpha. */
    public static Bitmap.Config getPreferredConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /** A new mutable bitmap of that size; tag names the caller that asks for it. */
    public static Bitmap createBitmap(String tag, int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
