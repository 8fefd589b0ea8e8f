/*
 * Memoizes a wrapped UriKeyProvider's lookups in an LRU cache of cacheSize entries, 16 by default,
 * so a miss calls the resolver once per uri.
 */
package com.evernote.android.collect.util

import android.net.Uri
import android.util.LruCache
import com.evernote.android.media.processor.UriKeyProvider
import java.util.concurrent.atomic.AtomicReference

class MediaProcessorCache(private val resolver: UriKeyProvider,
                          private val cacheSize: Int = 16) : UriKeyProvider {

    // Results are wrapped so that null paths can be cached as well
    private val cache = object : LruCache<Uri, AtomicReference<String?>>(cacheSize) {
        override fun create(key: Uri): AtomicReference<String?> = AtomicReference(resolver.toKey(key))
    }

    override fun toKey(uri: Uri): String? {
        // The !! holds because create never returns null, so even a null key comes back inside its
        // wrapper.
        return cache[uri]!!.get()
    }

}
