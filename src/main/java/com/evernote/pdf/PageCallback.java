package com.evernote.pdf;

import com.evernote.pdf.cache.PooledBitmap;

/**
 * Told on the main thread when a requested page has been rendered; the bitmap may be null.
 */
public interface PageCallback {
    void onPageLoaded(int pageNumber, PooledBitmap bitmap);
}
