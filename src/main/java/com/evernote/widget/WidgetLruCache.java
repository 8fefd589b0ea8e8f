/*
 * Lazily creates one process-wide LruCache for widgets. Its size is a tenth of the runtime's heap
 * limit, capped at 3 MiB.
 */
package com.evernote.widget;

import android.util.LruCache;

public class WidgetLruCache extends LruCache {

	private static WidgetLruCache instance;

	public WidgetLruCache(int maxSize) {
		super(maxSize);
	}

	public static synchronized WidgetLruCache getInstance() {
		if (instance == null) {
			long freeMemory = Runtime.getRuntime().maxMemory();
			int cacheSize = (int) freeMemory / 10;
			cacheSize = Math.min(cacheSize, 3 * 1024 * 1024);
			instance = new WidgetLruCache(cacheSize);
		}
		
		return instance;
	}
}
