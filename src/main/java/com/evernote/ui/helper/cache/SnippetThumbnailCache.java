/*
 * A bitmap cache that measures entries in bytes, shared through one lazily created instance capped
 * at 4 MiB.
 */
package com.evernote.ui.helper.cache;

import android.graphics.Bitmap;

import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

/**
 *
 * caches entries in an LRUCache based on bitmap size in bytes
 *
 */
public class SnippetThumbnailCache extends LruBitmapCache{
	protected static final TaggedLogger log;

	static {
		String simpleName = SnippetThumbnailCache.class.getSimpleName();
		log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
	}
	
	private static SnippetThumbnailCache instance;
	
	public SnippetThumbnailCache(int maxSize) {
		super(maxSize);
	}

    public static synchronized SnippetThumbnailCache getInstance() {
       if (instance == null) {
	       // 4096 KB times 1024 gives a limit of 4,194,304 bytes; the parent trims to three
	       // quarters of that once it goes over.
	       int maxKiloBytes = 4096;
	       log.debug("Creating snippet thumbnail cache of size kb =" + maxKiloBytes, null);
	       
	       instance = new SnippetThumbnailCache(maxKiloBytes*1024);
       }
       return instance;
    }
	
	@Override
	protected void finalize() {
		log.debug("# GARBAGE COLLECTED #", null);
		try {
			super.finalize();
		}
		catch (Throwable ex) {
		}
	}

	@Override
	protected int sizeOf(String key, CacheEntry value) {
		Bitmap bm = value == null ? null : value.bitmap;
		if(bm != null) {
	        final int rowBytes = bm.getRowBytes();
	        final int height = bm.getHeight();            
	        return rowBytes*height;
		}
		else {
			return 0;
		}
	}
}
