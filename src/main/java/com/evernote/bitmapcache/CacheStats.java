package com.evernote.bitmapcache;

/**
 * The state of a bitmap cache: its data files (mapped and loaded), its live and deleted keys,
 * and its size in bytes.
 */
public class CacheStats {
    private final int totalMaps;
    private final int loadedMaps;
    private final int keysDeleted;
    private final int keysAlive;
    private final int totalSize;

    public CacheStats(int totalMaps, int loadedMaps, int keysDeleted, int keysAlive, int totalSize) {
        this.totalMaps = totalMaps;
        this.loadedMaps = loadedMaps;
        this.keysDeleted = keysDeleted;
        this.keysAlive = keysAlive;
        this.totalSize = totalSize;
    }

    public int getTotalMaps() {
        return totalMaps;
    }

    public int getKeysDeleted() {
        return keysDeleted;
    }

    public int getKeysAlive() {
        return keysAlive;
    }

    @Override
    public String toString() {
        return "CacheStats{maps=" + totalMaps + ", loaded=" + loadedMaps + ", deleted=" + keysDeleted
                + ", alive=" + keysAlive + ", size=" + totalSize + "}";
    }
}
