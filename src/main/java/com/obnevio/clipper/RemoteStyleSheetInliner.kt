/*
 * Finds the stylesheet links in a page's HTML and fetches each sheet, or takes it from a
 * time-limited cache. It injects each sheet's text into the WebView through a bundled script, then
 * tells the delegate when all sheets are done or one fails. processHtml starts a run guarded by an
 * atomic flag. Parsing runs on a computation thread and fetches run on io threads, while injection
 * and counting happen on the main thread. pendingCount tracks sheets started but not yet closed by
 * finishProcessing. The cache is shared with the response consumer under lock.
 */
package com.obnevio.clipper

import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.webkit.WebView
import app.webview.evaluateJavaScriptFileStream
import com.evernote.Evernote
import com.obnevio.clipper.bean.CacheData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import okhttp3.OkHttpClient
import java.util.concurrent.atomic.AtomicBoolean

class RemoteStyleSheetInliner(
        private val webView: WebView,
        private val delegate: TemplateGalleryModel,
        internal val cache: LruCache<String, CacheData<String>> = LruCache(1024 * 1024 * 10)
) : Disposable {

    companion object {
        /**
         * Ten minutes in milliseconds: 1000 × 60 × 10 = 600000.
         */
        const val CACHE_LIFETIME = 1000 * 60 * 10L
    }
    internal val lock = Any()
    /**
     * Set by processHtml and cleared by finishProcessing; while it is false, fetches and finish
     * calls are ignored.
     */
    private val processing = AtomicBoolean(false)
    /**
     * Meant for the main thread only; the asserts fire only when assertions are enabled.
     */
    private var pendingCount = 0
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return field
        }
        set(value) {
            assert(Looper.myLooper() == Looper.getMainLooper())
            field = value
        }
    private val disposables = CompositeDisposable()

    internal fun fetchStyleSheet(url: String) {
        if (!processing.get()) {
            return
        }
        // Counted before the cache check, so a cached sheet and a fetched sheet each need one
        // finishProcessing call to balance the count.
        pendingCount++
        val cachedData = synchronized(lock) { cache[url] }
        // Entries carry an absolute expiry time; an expired entry is removed and the sheet is
        // fetched again.
        if (cachedData != null && cachedData.expiration > System.currentTimeMillis()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "the remote style {$url} is cached, so read it from cache")
            }
            replaceRemoteStyleSheet(cachedData.data, url)
        } else {
            cachedData?.let {
                synchronized(lock){
                    cache.remove(url)
                }
            }
            if (Logger.isLoggable(Log.INFO, null)) {
                "fetching remote stylesheet: $url".apply {
                    Logger.log(Log.INFO, null, null, this)
                }
            }
            // The fetch runs on an io thread, and the result or error arrives on the main thread,
            // where pendingCount may be changed.
            val disposable = OkHttpClient()
                    .run {
                        Single.create(StylesheetFetcher(url, this))
                    }
                    .subscribeOn(Schedulers.io())
                    // The body is read here, on the io thread, so the consumer reads no network.
                    .map { response -> response.use { it.newBuilder().body(it.peekBody(Long.MAX_VALUE)).build() } }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(StylesheetResponseConsumer(this, url), StylesheetErrorConsumer(this))
            // Kept so that dispose, or an error in finishProcessing, cancels fetches still in
            // flight.
            disposables.add(disposable)
        }

    }

    internal fun replaceRemoteStyleSheet(s: String, url: String) {
        val stylesheet = s.replace("\n", "")
                .replace(Regex("\\/\\*.*?\\*\\/", RegexOption.DOT_MATCHES_ALL), "").toJsStringContent()
        if (Logger.isLoggable(Log.INFO, null)) {
            "replace remote style sheet: $url".apply {
                Logger.log(Log.INFO, null, null, this)
            }
        }
        // The script result closes this sheet's share of the count and passes true when the script
        // threw.
        webView.evaluateJavaScriptFileStream(Evernote.getEvernoteApplicationContext().assets, "replaceRemoteStyleSheet.js", ScriptArgReplacer(url.toJsStringContent(), stylesheet)) { _, exception ->
            exception?.apply {
                Logger.logThrowable(Log.ERROR, null, exception, null)
            }
            finishProcessing(exception != null)
        }
    }

    private fun String.toJsStringContent(): String {
        val sb = StringBuilder(length)
        for (c in this) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<' -> sb.append("\\u003C")
                '>' -> sb.append("\\u003E")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04X", c.toInt())) else sb.append(c)
            }
        }
        return sb.toString()
    }

    private class ScriptArgReplacer(private val url: String, private val finalString: String) : Function1<String, String> {

        override fun invoke(js: String) = js.replace("@arg1", url).replace("@arg2", finalString)

    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    /**
     * Cancels every parse and fetch subscription added so far. Anything added to a disposed
     * CompositeDisposable is disposed at once.
     */
    override fun dispose() {
        disposables.dispose()
    }

    fun processHtml(html: String, baseUrl: String?) {
        // Only one run is active at a time; a call made during a run is dropped, not queued.
        if (!processing.compareAndSet(false, true)) {
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "Start processing remote style sheets.")
        }
        val disposable = Single.create(StylesheetLinkParser(html))
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(UrlSetConsumer { urls ->
                    if (urls.isEmpty()) {
                        if (Logger.isLoggable(Log.INFO, null)) {
                            Logger.log(Log.INFO, null, null, "zero remote style sheet, finish handling remote style sheet...")
                        }
                        finishProcessing(false)
                    } else {
                        urls.forEach { url ->
                            val formattedUrl = when {
                                url.startsWith("://") -> "http$url"
                                url.startsWith("//") -> "http:$url"
                                // A URL that does not start with http is joined to the base with a
                                // slash; without a base it is fetched as written.
                                !url.startsWith("http") && baseUrl != null -> "$baseUrl/$url"
                                else -> url
                            }
                            fetchStyleSheet(formattedUrl)
                        }
                    }
                }, ErrorLogConsumer)
        disposables.add(disposable)
    }

    /**
     * Called once per sheet, from the script result or an error, and once when no sheets were
     * found. Calls made outside a run are ignored.
     */
    internal fun finishProcessing(error: Boolean) {
        if (!processing.get()) {
            return
        }
        pendingCount--
        if (pendingCount <= 0 || error) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "did finish process remote style sheets.")
            }
            delegate.onRemoteStyleSheetsProcessed(error)
            if (error) {
                // clear, unlike dispose, cancels pending fetches but leaves the container usable
                // for the next run.
                disposables.clear()
            }
            processing.set(false)
            // Reset so that a run ended early by an error does not carry its count into the next
            // run.
            pendingCount = 0
        }
    }

    /**
     * Returns the sheet unchanged with an empty URL array, so the response consumer starts no
     * further fetches.
     */
    internal fun String.extractImports(baseUrl: String): Pair<String, Array<String>> {
        // @import rules are matched, but the imported style sheets are not fetched
        val matches = Regex("@import[^;\\'\\\"\\(]*[\\'\\\"\\(]+([^\\'\\\"\\\\);]+)[\\'\\\"\\\\)]*;", RegexOption.IGNORE_CASE).findAll(this)
        for (match in matches) {
            match.groups.size
        }
        return this to emptyArray<String>()
    }

}
