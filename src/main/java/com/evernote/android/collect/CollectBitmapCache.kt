/*
 * Builds the bitmap cache of collected images. Each image is keyed by its id together with its
 * current mode, so one image in two modes gives two separate entries.
 */
package com.evernote.android.collect

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.DefaultBitmapDecoder
import com.evernote.android.bitmap.cache.KeyProvider
import com.evernote.android.collect.image.CollectCacheKey
import com.evernote.android.collect.image.CollectImage

/**
 * 16 * 1024 = 16384 KB, that is 16 MB, passed to BitmapCache.create.
 */
private const val CACHE_LIMIT_KB = 16 * 1024

/** The bitmaps of collected images, by image and mode; keys are copied, as they can change. */
internal fun createBitmapCache(): BitmapCache<CollectCacheKey, CollectImage> = BitmapCache.create(
    object : KeyProvider<CollectCacheKey, CollectImage> {
        override fun obtainKey(key: CollectCacheKey) = CollectCacheKey(key.id, key.mode)
        // The key is built from the mode at this moment, so an image whose mode changes later maps
        // to another entry.
        override fun obtainKey(source: CollectImage) = CollectCacheKey(source.id, source.getMode())
        // Nothing to free, since each key is a plain new object.
        override fun release(key: CollectCacheKey) {}
    },
    DefaultBitmapDecoder(),
    CACHE_LIMIT_KB
)
