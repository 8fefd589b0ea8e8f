/*
 * Process-wide singleton that caches one RelatedResult per note guid. An entry is returned only
 * for the same USN and within one hour of caching. Expired entries are removed only when a new
 * result is cached. Lookups treat expired or mismatched entries as misses but leave them in the
 * map. Every instance method synchronizes on the singleton, so the map is only accessed under that
 * lock.
 */
package com.evernote.context;

import app.text.TextHelpers;

import com.evernote.sharing2.RelatedResult;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RelatedResultCache
{
    protected static final TaggedLogger LOG;
    private static final RelatedResultCache INSTANCE;
    /**
     * Holds one entry per guid; caching again for the same guid replaces the older entry whatever
     * its USN.
     */
    private HashMap<String, CacheEntry> entries;
    
    static {
        final String simpleName = RelatedResultCache.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
        INSTANCE = new RelatedResultCache();
    }
    
    private RelatedResultCache() {
        this.entries = new HashMap<String, CacheEntry>();
    }
    
    public static RelatedResultCache getInstance() {
        return RelatedResultCache.INSTANCE;
    }
    
    private synchronized void pruneCache() {
        int n = 0;
        final Iterator<Map.Entry<String, CacheEntry>> iterator = this.entries.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().isExpired()) {
                iterator.remove();
                ++n;
            }
        }
        // Logs the count even when it is zero, on every cacheRelatedResult call.
        RelatedResultCache.LOG.debug("pruneCache - removed " + n + " items from the cache", null);
    }
    
    public synchronized void cacheRelatedResult(final String noteGuid, final int noteUsn, final RelatedResult relatedResult) {
        this.pruneCache();
        RelatedResultCache.LOG.debug("cacheRelatedResult - caching related result for noteGuid = " + noteGuid + ", noteUsn = " + noteUsn, null);
        this.entries.put(noteGuid, new CacheEntry(noteUsn, relatedResult));
    }
    
    public synchronized void flushCache() {
        RelatedResultCache.LOG.debug("flushCache - called", null);
        this.entries.clear();
    }
    
    /**
     * Returns null on a miss. For example, an entry cached for USN 5 answers a request with USN 5
     * within the hour, but returns null for USN 6 or after the hour.
     */
    public synchronized RelatedResult getRelatedResult(final String noteGuid, final int noteUsn) {
        final CacheEntry cacheEntry = this.entries.get(noteGuid);
        if (cacheEntry != null && cacheEntry.isValidFor(noteUsn)) {
            return cacheEntry.result;
        }
        return null;
    }
    
    public static class CacheEntry
    {
        private int usn;
        private long timestamp;
        protected RelatedResult result;
        
        protected CacheEntry(final int usn, final RelatedResult result) {
            this.usn = usn;
            this.timestamp = System.currentTimeMillis();
            this.result = result;
        }
        
        // entries expire one hour after being cached
        public boolean isExpired() {
            return System.currentTimeMillis() > this.timestamp + 3600000L;
        }
        
        public boolean isValidFor(final int n) {
            return !this.isExpired() && n == this.usn;
        }
    }
}
