package com.obnevio.clipper

import com.obnevio.clipper.bean.CacheData
import io.reactivex.functions.Consumer
import okhttp3.Response

/**
 * Caches a fetched stylesheet under its URL, then injects it into the page.
 */
internal class StylesheetResponseConsumer(private val inliner: RemoteStyleSheetInliner, private val baseUrl: String) : Consumer<Response> {
    override fun accept(t: Response?) {
        // A null response or body skips injection and never calls finishProcessing, so the pending
        // count is not lowered. An error status ends the run as a failed fetch does.
        if (t?.body() != null) {
            t.body()?.use {
                if (!t.isSuccessful) return@use inliner.finishProcessing(true)
                val content = it.string()
                val (stylesheet, stylesheetsToFetch) = with(inliner) { content.extractImports(baseUrl) }
                synchronized(inliner.lock) {
                    // Entries expire CACHE_LIFETIME ms after they are fetched.
                    inliner.cache.put(baseUrl, CacheData(System.currentTimeMillis() + RemoteStyleSheetInliner.CACHE_LIFETIME, stylesheet))
                }
                stylesheetsToFetch.forEach { url -> inliner.fetchStyleSheet(url) }
                inliner.replaceRemoteStyleSheet(stylesheet, baseUrl)
            }
        }
    }
}
