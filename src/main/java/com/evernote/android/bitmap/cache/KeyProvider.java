package com.evernote.android.bitmap.cache;

/**
 * Hands out the cache keys: a copy of a key, or the key of a source. Every key obtained is given
 * back with release, so that keys can be reused.
 */
public interface KeyProvider<K extends BitmapRequest, S extends BitmapSource<K>> {
    K obtainKey(K key);

    K obtainKey(S source);

    void release(K key);
}
