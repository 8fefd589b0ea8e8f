package com.evernote.bitmapcache;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * A store of bitmaps (thumbnails) by key.
 */
public interface BitmapCache {

    void putBitmap(byte[] key, Bitmap bitmap) throws Exception;

    /**
     * Stores bytes that already hold a compressed image.
     */
    void putCompressed(byte[] key, byte[] data) throws Exception;

    Bitmap getBitmap(byte[] key) throws Exception;

    byte[] getBytes(byte[] key) throws Exception;

    /**
     * @return whether there was an entry for the key
     */
    boolean delete(byte[] key) throws Exception;

    /**
     * Reclaims the space of deleted entries, in the given mode, up to the given share.
     */
    boolean compact(int mode, float factor) throws Exception;

    CacheStats getStats();

    void close() throws IOException;
}
