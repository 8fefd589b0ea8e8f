/*
 * Loads a JavaScript asset off the main thread, strips its comments, caches the result by file
 * name, and then evaluates it in the WebView on the main thread. A cache hit skips the asset read.
 * The optional transform runs on every evaluation after the cache, so the cached text stays
 * untransformed. A read failure reaches onError with a throwable, and the script's result reaches
 * it with a value.
 */
package app.webview

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * Shared by every WebView, and each access locks on the cache because loads run on I/O threads.
 */
private val cache = LruCache<String, String>(20 * 1024 * 1024)

fun WebView.evaluateJavaScriptFileStream(
    assetManager: AssetManager,
    javaScriptFileName: String,
    transform: ((String) -> String)?,
    onError: ((String?, Throwable?) -> Unit)?
): Disposable {
    return Single.create(SingleOnSubscribe<String> { emitter ->
        var stream: InputStream? = null
        try {
            var script = synchronized(cache) { cache.get(javaScriptFileName) }
            if (script != null) {
                emitter.onSuccess(script)
                return@SingleOnSubscribe
            }
            stream = assetManager.open(javaScriptFileName)
            val reader = BufferedReader(InputStreamReader(stream), 8 * 1024)
            val stringBuilder = StringBuilder()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Drop comment-only lines and cut trailing "// " comments
                val normalized = line!!.trim { character -> character <= ' ' }
                if (normalized.startsWith("//")) continue
                // Lines are appended with no separator, and a trailing comment is cut, so "a(); //
                // note" keeps only "a(); ".
                stringBuilder.append(
                    if (normalized.contains("// ")) {
                        normalized.substring(0, normalized.indexOf("// "))
                    } else {
                        normalized
                    }
                )
            }
            script = stringBuilder.toString()
            synchronized(cache) { cache.put(javaScriptFileName, script) }
            emitter.onSuccess(script)
        } catch (exception: IOException) {
            emitter.onError(exception)
        } finally {
            // Runs on success, on a cache hit (when the stream is still null), and on failure
            // alike.
            stream?.close()
        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<String> { script ->
        val normalizedScript = script.let { raw ->
            transform?.invoke(raw) ?: raw
        }
        // This runs on the main thread because of observeOn, as WebView requires.
        evaluateJavascript(normalizedScript, EvaluateCallback(onError))
    }, Consumer<Throwable> { throwable ->
        onError?.invoke(null, throwable)
    })
}
