/*
 * Keeps one open disk-backed BitmapCache of thumbnails per user id in a static SparseArray, and
 * opens, compacts, closes or moves those stores aside. Every method that reads or changes the map
 * holds the class lock, through a synchronized block or a static synchronized method, so these
 * methods exclude one another. openDataStore creates the directory and the store lazily on first
 * use. closeDataStore, a successful compaction and renameThumbnailDir each close the store and
 * drop its entry, so the next open builds a fresh one. The THUMBNAIL_ON_INTERNAL_STORAGE
 * preference, read anew on each call, decides where thumbnails live.
 */
package com.evernote.provider;

import android.content.Context;
import android.util.SparseArray;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.bitmapcache.BitmapCache;
import com.evernote.bitmapcache.CacheStats;
import com.evernote.bitmapcache.DiskBitmapCache;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Utilities for managing thumbnail databases
 */
public class ThumbnailStores {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ThumbnailStores.class);

    /**
     * Keyed by user id; an entry exists only while that user's store is open.
     */
    private static SparseArray<BitmapCache> thumbnailStores = new SparseArray<>();

    /**
     * A close that throws is logged and reported, yet the entry is still removed, so a later open
     * starts over.
     */
    public static void closeDataStore(AbstractAccount account) {
        synchronized (ThumbnailStores.class) {
            BitmapCache store = thumbnailStores.get(account.getUserId());
            if (store != null) {
                try {
                    store.close();
                } catch (Throwable e) {
                    LOG.error("calling closeDataStores", e);
                    ErrorReporter.reportException(e);
                }
                thumbnailStores.remove(account.getUserId());
            }
        }
    }

    /** Another name of compactDataStore. */
    public static void compact(AbstractAccount account) {
        compactDataStore(account);
    }

    /**
     * Picks between two compaction calls from the store's stats. For example, with the preference
     * off, 12 maps exceed the limit of 10 and run compact(1, 1.5f). With 3 maps, 100 keys alive
     * and 50 deleted, the ratio is 0.5, at or above 0.4, so compact(2, 0.0f) runs. Any throwable
     * is logged and reported, never rethrown.
     */
    public static synchronized void compactDataStore(final AbstractAccount account) {
        boolean compacted = false;
        BitmapCache store = thumbnailStores.get(account.getUserId());
        try {
            LOG.debug("compactDataStore", null);

            if (store != null) {
                // Read here only to choose the map-count limit below: 1 on internal storage,
                // otherwise 10.
                final boolean thumbnailsOnInternalStorage = Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false);

                CacheStats cs = store.getStats();
                int nKeysAlive = cs.getKeysAlive();
                int nKeysDelete = cs.getKeysDeleted();
                int nTotalMaps = cs.getTotalMaps();
                float ratio = 0.0f;
                // With no live keys the ratio stays 0, which avoids dividing by zero and keeps the
                // delete case from firing.
                if (nKeysAlive > 0) {
                    ratio = (float) nKeysDelete / (float) nKeysAlive;
                }

                // too many maps: compact the least recently used ones
                if (nTotalMaps > (thumbnailsOnInternalStorage ? 1 : 10)) {
                    LOG.debug("compactDataStore-lru case: compacting threshold met " +
                            "nKeysAlive = " + nKeysAlive +
                            " nKeysDelete = " + nKeysDelete +
                            " nTotalMaps = " + nTotalMaps +
                            " ratio = " + ratio, null);

                    long t1 = System.nanoTime();
                    compacted = store.compact(1, 1.5f);
                    long t2 = System.nanoTime();
                    LOG.debug("compactDataStore: compact lru time = " + ((t2 - t1) / 1000000) + " compacted = " + compacted, null);
                } else if (ratio >= 0.4f && nTotalMaps > 1) { // delete ratio exceeds 40 percent
                    LOG.debug("compactDataStore-delete case:compacting threshold met " +
                            "nKeysAlive = " + nKeysAlive +
                            " nKeysDelete = " + nKeysDelete +
                            " nTotalMaps = " + nTotalMaps +
                            " ratio = " + ratio, null);

                    long t1 = System.nanoTime();
                    compacted = store.compact(2, 0.0f);
                    long t2 = System.nanoTime();
                    LOG.debug("compactDataStore: compact delete time = " + ((t2 - t1) / 1000000) + " compacted = " + compacted, null);
                } else {
                    LOG.debug("compactDataStore:Not compacting threshold not met nKeysAlive = " + nKeysAlive +
                            " nKeysDelete = " + nKeysDelete +
                            " nTotalMaps = " + nTotalMaps +
                            " ratio = " + ratio, null);
                }
            }
        } catch (Throwable e) {
            LOG.error("compactDataStore:compact", e);
            ErrorReporter.reportException(e);
        }

        // compacted can only be true when a store existed, so close is reached only with a real
        // store. Removing it from the map makes the next openDataStore reopen the compacted files.
        if (compacted) {
            try {
                store.close();
            } catch (Throwable e) {
                LOG.error("compactDataStore:close", e);
                ErrorReporter.reportException(e);
            }
            thumbnailStores.remove(account.getUserId());
        } else {
            LOG.debug("compactDataStore: not closing since not compacted", null);
        }
    }

    /**
     * Returns true when the directory already existed or mkdirs was called, even if mkdirs itself
     * reported failure; returns false only when resolving or creating it threw.
     */
    private static boolean createThumbnailDir(int userId) {
        File dir = null;
        try {
            dir = getThumbnailDir(userId);
            if (!dir.isDirectory()) {
                LOG.info("Making thumbnail directory " + dir, null);
                dir.mkdirs();
            }
            return true;
        } catch (Throwable t) {
            LOG.error("Exception wile creating dir=" + dir, t);
        }
        return false;
    }

    /**
     * Both branches end in a mapthumbdb folder under a per-user location. For example, user 7 on
     * internal storage resolves to the app files directory plus "/user-7/mapthumbdb".
     */
    public static File getThumbnailDir(int userId) throws FileNotFoundException {
        Context context = Evernote.getAppContext();
        if (Prefs.getAppPrefs(context).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
            final String internalPath = context.getFilesDir() + "/user-" + String.valueOf(userId) + "/mapthumbdb";
            return new File(internalPath);
        } else {
            return new File(AppLocator.file().getUserPath(userId, false) + "/mapthumbdb");
        }
    }

    /**
     * Returns the cached store, or builds and caches one when absent. If the directory cannot be
     * prepared nothing is cached and null is returned. A DiskBitmapCache constructor failure
     * propagates and leaves no entry.
     */
    public static BitmapCache openDataStore(int userId) throws Exception {
        synchronized (ThumbnailStores.class) {
            if (thumbnailStores.get(userId) == null) {
                if (createThumbnailDir(userId)) {
                    DiskBitmapCache.Settings2 settings = new DiskBitmapCache.Settings2();
                    // Every setting is fixed except maxMemoryMaps, which the internal-storage
                    // preference lowers just below.
                    settings.maxMemoryMaps = 3;
                    settings.directory = getThumbnailDir(userId).getAbsolutePath();
                    settings.indexFileSize = 1024 * 1024;        // 1 MB
                    settings.dataFileSize = 20 * 1024 * 1024; // 20 MB
                    settings.prefix = "thumbnails";

                    if (Prefs.getAppPrefs(Evernote.getAppContext()).getBoolean("THUMBNAIL_ON_INTERNAL_STORAGE", false)) {
                        settings.maxMemoryMaps = 2; // keep fewer maps on internal storage
                    }
                    final long startT = System.nanoTime();
                    LOG.debug("opening thumbstore", null);

                    BitmapCache store = new DiskBitmapCache(settings);
                    thumbnailStores.put(userId, store);

                    final long endT = System.nanoTime();
                    LOG.debug("opened thumbstore time = " + ((endT - startT) / 1000000), null);
                }
            }
            return thumbnailStores.get(userId);
        }
    }

    /**
     * Closes any open store for the user first, then moves the thumbnail directory into trash
     * through ProviderUtils.moveFileToTrash. Returns false when the directory is absent or any
     * step throws, and a throwable is logged and reported.
     */
    public static boolean renameThumbnailDir(int userId, List<File> trash) {
        synchronized (ThumbnailStores.class) {
            try {
                BitmapCache store = thumbnailStores.get(userId);
                if (store != null) {
                    store.close();
                    thumbnailStores.remove(userId);
                }

                File directory = ThumbnailStores.getThumbnailDir(userId);
                if (!directory.exists()) {
                    return false;
                }

                LOG.debug("directory=" + directory + " exists", null);

                boolean renameSucceeded = ProviderUtils.moveFileToTrash(directory, trash);

                LOG.debug("Rename thumbs dir: " + renameSucceeded, null);
                return renameSucceeded;
            } catch (Throwable t) {
                LOG.debug("calling deleteDataStore", t);
                ErrorReporter.reportException(t);
            }
            return false;
        }
    }
}
