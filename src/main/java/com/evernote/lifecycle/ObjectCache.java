package com.evernote.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import java.util.Set;

public final class ObjectCache {

    /**
     * Holds at most 100 entries; the least recently used ones are evicted past that.
     */
    private static final LruCache<Object, Object> cache = new LruCache<>(100);

    /**
     * Bulk remove keys from cache
     */
    static void removeKeys(@NonNull final Set<Object> keys) {
        for (Object key : keys) {
            cache.remove(key);
        }
    }

    // Getters

    /**
     * Gets a cached value of the given type, or null when it is missing or of another type.
     */
    private static <T> T getCached(Object key, Class<?> type) {
        Object value = cache.get(key);
        return type.isInstance(value) ? (T)value : null;
    }

    @Nullable
    public static <T extends io.reactivex.Completable> T getCompletable(Object key) {
        return getCached(key, io.reactivex.Completable.class);
    }

    @Nullable
    public static <T extends io.reactivex.Maybe<?>> T getFlowable(Object key) {
        return getCached(key, io.reactivex.Maybe.class);
    }

    @Nullable
    public static <T extends io.reactivex.Observable<?>> T getObservable(Object key) {
        return getCached(key, io.reactivex.Observable.class);
    }

    // Putters

    @NonNull
    public static <T extends io.reactivex.Completable> T putCompletable(Object key, @NonNull T value) {
        cache.put(key, value);
        return value;
    }

    @NonNull
    public static <T extends io.reactivex.Maybe<?>> T putFlowable(Object key, @NonNull T value) {
        cache.put(key, value);
        return value;
    }

    @NonNull
    public static <T extends io.reactivex.Observable<?>> T putObservable(Object key, @NonNull T value) {
        cache.put(key, value);
        return value;
    }

    // Removers

    @Nullable
    public static <T extends io.reactivex.Maybe<?>> T removeFlowable(Object key) {
        // Removes the entry whatever its type; the caller gets null when it is not a Maybe.
        Object value = cache.remove(key);
        return value instanceof io.reactivex.Maybe ? (T)value : null;
    }

    static void trimCache(float scale) {
        // Example: a scale of 0.5 trims to 50 entries, and a scale of 0 empties the cache.
        int trimTarget = (int)(cache.maxSize() * scale);
        cache.trimToSize(trimTarget);
    }
}
