package com.evernote.bezier.util;

import android.graphics.Bitmap;

import com.evernote.logging.tagged.TaggedLogger;

/** Makes the large bitmaps pages are drawn into. */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    /** Opaque pages and markup alike need alpha, so bitmaps are 32-bit ARGB. */
    public static Bitmap.Config getDefaultConfig() {
        return Bitmap.Config.ARGB_8888;
    }

    /**
     * A new bitmap of the given size; when memory runs out, a collection is asked for and the
     * bitmap tried once more before the error is passed on. The tag names the caller in the log.
     */
    public static Bitmap createBitmap(String tag, int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            TaggedLogger.verbose(tag + ": out of memory for a " + width + "x" + height + " bitmap, retrying");
            System.gc();
            return Bitmap.createBitmap(width, height, config);
        }
    }
}
