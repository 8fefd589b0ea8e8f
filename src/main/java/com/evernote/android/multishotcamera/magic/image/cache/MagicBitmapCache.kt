package com.evernote.android.multishotcamera.magic.image.cache

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.DefaultBitmapDecoder
import com.evernote.android.bitmap.cache.KeyProvider
import com.evernote.android.multishotcamera.magic.image.MagicImage

/** The bitmaps of the multi-shot camera's pages. */
class MagicBitmapCache private constructor() {

    val cache: BitmapCache<MagicImage.CacheKey, MagicImage> = BitmapCache.create(
        object : KeyProvider<MagicImage.CacheKey, MagicImage> {
            override fun obtainKey(key: MagicImage.CacheKey) = key
            override fun obtainKey(source: MagicImage) = MagicImage.CacheKey(source.id)
            override fun release(key: MagicImage.CacheKey) {}
        },
        DefaultBitmapDecoder(),
        CACHE_LIMIT_KB
    )

    companion object {
        private const val CACHE_LIMIT_KB = 16 * 1024
        private val INSTANCE by lazy { MagicBitmapCache() }

        @JvmStatic
        fun instance(): MagicBitmapCache = INSTANCE
    }
}
