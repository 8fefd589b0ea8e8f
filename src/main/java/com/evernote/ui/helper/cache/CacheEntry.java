/*
 * Holds one cached bitmap together with a reference count that starts at zero.
 */
package com.evernote.ui.helper.cache;

import android.graphics.Bitmap;

public class CacheEntry {
	
	Bitmap bitmap;
	int refCount;

	public CacheEntry() {
		refCount = 0;
	}
	
}
