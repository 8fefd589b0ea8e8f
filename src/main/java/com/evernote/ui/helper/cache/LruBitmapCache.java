package com.evernote.ui.helper.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import app.text.TextHelpers;

/**
 * Cache of Bitmaps with reference counting. The least recently used entries are evicted first.
 */
public class LruBitmapCache {
    
    /** The maximum size this cache should hold. */
    private int maxSize;

    /** Headroom below the maximum size that a trim frees up. */
    private int trimThreshold = 0;

	/** the total size of all cached data */
    private int size;
    
    private int putCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    /** the most recently used entries. Oldest entries are iterated first. */
    private final LinkedHashMap<String, CacheEntry> map;

    static {
        String simpleName = LruBitmapCache.class.getSimpleName();
        TextHelpers.initLogger(simpleName, "tag", simpleName, null);
    }
    
    /**
     * Creates a new LruCache with the given maximum size.
     */
    public LruBitmapCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true);
        // Headroom is a quarter of the maximum, e.g. a max of 4,194,304 bytes gives 1,048,576, so
        // a trim frees down to about 3,145,728.
        this.trimThreshold = this.maxSize/4;
    }

    /**
     * Rejects negative sizes so the running total can never be driven below zero by a subclass.
     */
    private int safeSizeOf(String key, CacheEntry value) { 
    	int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }
    
    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units.  The default implementation returns 1 so that size
     * is the number of entries and max size is the maximum number of entries.
     *
     * <p>An entry's size must not change while it is in the cache.
     */
    protected int sizeOf(String key, CacheEntry value) {
    	return 1;
    }

    /**
     * Evicts oldest entries first, because the access-ordered map iterates least recently used
     * first. Nothing happens while size is within maxSize; once eviction starts it continues until
     * size falls to maxSize - trimThreshold or the map is empty.
     */
    private void trimToSize(int maxSize) {
        int totalRemoved = 0;
    	while (true) {
    		
	        String key = null;
	        CacheEntry value = null;
	        
            synchronized (this) {
                // A negative total, or a non-zero total with no entries, means sizes changed while
                // cached.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }
                	
                // once trimming has started, keep going until the headroom is freed
                if((totalRemoved == 0) && (size <= maxSize)) {
                	break;
                }
                
                if (map.isEmpty()) {
                	break;
                }
 
                // trim down to maxSize - trimThreshold before stopping
                if (size > maxSize - trimThreshold) {
                    Map.Entry<String, CacheEntry> toEvict = map.entrySet().iterator().next();
                    key = toEvict.getKey();
                    value = toEvict.getValue();
                    map.remove(key);
                    // The size is recomputed at removal, so it must equal what was added in put or
                    // the total drifts.
                    final int newsize = safeSizeOf(key, value);
                    size -= newsize;
                    totalRemoved += newsize;
                    evictionCount++;
                }
                else {
                	Log.d("++++++++++trimToSize()", "GC");
	                break;
                }
            }
    	}
  }

  /**
	 * Evicts all entries.
	 */
    public final void evictAll(){
    	// A negative limit makes the first check fail and the headroom check always pass, so every
    	// entry is removed.
    	trimToSize(-1); // -1 will evict all entries
    }

    /**
     * Returns true if the requested key is available in this cache.
     */
    public final boolean containsKey(String key) {
        if (key == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            return map.containsKey(key);
        }
    }
    
	/**
	 * Returns the bitmap cached for {@code key} and counts a reference to it, or null.
	 */
    public final Bitmap get(String key) {

        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            // The access-ordered map moves a hit to the most recently used end, shielding it from
            // the next trim.
            CacheEntry mapValue = map.get(key);
            if (mapValue != null) {
            	// increment reference count
            	mapValue.refCount++;
                hitCount++;
                return mapValue.bitmap;
            }
            missCount++;
        }

        return null;
    }
    
    /**
     * Caches {@code value} for {@code key}. The value is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final Bitmap put(String key, Bitmap bm) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        CacheEntry value = new CacheEntry();
        value.bitmap = bm;
        CacheEntry previous;
        synchronized (this) {
            putCount++;
            // A null bitmap is still stored, with whatever size sizeOf gives for it.
            size += safeSizeOf(key, value);  
            // Replacing a key creates a new entry, so the old entry's refCount is not carried
            // over.
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }
        
        // Trimming runs outside the lock; it takes the lock again for each eviction, so other
        // threads can interleave.
        trimToSize(maxSize);
        
        return (previous == null) ? null : previous.bitmap;
    }
   
    /**
     * Removes the entry for {@code key} if it exists.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final CacheEntry remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        synchronized (this) {
            // Removing does not touch refCount; the entry is simply returned to the caller.
            CacheEntry previous = map.remove(key);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
            return previous;
        }
    }
    
    @Override public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percentage, e.g. 3 hits in 4 accesses gives 75; zero accesses gives 0 rather
        // than dividing by zero.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize, hitCount, missCount, hitPercent);
    }
    
 
}
