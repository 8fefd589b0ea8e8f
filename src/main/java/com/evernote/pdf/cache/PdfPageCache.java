package com.evernote.pdf.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.evernote.pdf.PageSource;
import com.evernote.pdf.document.PdfDocument;

import java.io.File;

/**
 * A bitmap LRU cache used by an image loader.
 */
public class PdfPageCache {
  private LruCache<String, Bitmap> bitmapCache;

  public PdfPageCache(Context context) {
    File cacheDir = context.getCacheDir();
    File file = new File(cacheDir, "pdfDiskCache.cache");
    ActivityManager am = (ActivityManager)
        context.getSystemService(Context.ACTIVITY_SERVICE);
    @SuppressWarnings("unused")
    int memClass = am.getMemoryClass();

    // Set memory cache to 5 MB
    int cacheSize = 5 * 1024 * 1024;

    // Example: a 200 × 300 ARGB_8888 page has 800 row bytes, so it takes 240,000 bytes, and about
    // 21 such pages fit in 5,242,880 bytes.
    bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap bitmap) {
        // The cache size is measured in bytes rather than
        // number of items.
        return bitmap.getRowBytes() * bitmap.getHeight();
      }

      @Override
      protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
      }
    };

  }

  /**
   * The key is the absolute path and the page number, joined by a separator. It is null when there is
   * no document or no file, and documents must be PdfDocument.
   */
  private String cacheKey(PageSource doc, int pageNum) {
    if (doc == null || ((PdfDocument) doc).getFile() == null) {
      return null;
    }
    String path = ((PdfDocument) doc).getFile().getAbsolutePath();
    return path + "#" + pageNum;
  }

  public Bitmap getBitmap(PageSource doc, int pageNum) {
    String key = cacheKey(doc, pageNum);
    if (key == null) {
      return null;
    }
    return bitmapCache.get(key);
  }

  public void putBitmap(PageSource doc, int pageNum, Bitmap bitmap) {
    String key = cacheKey(doc, pageNum);
    if (this.bitmapCache != null && key != null) {
      this.bitmapCache.put(key, bitmap);
    }
  }
}
