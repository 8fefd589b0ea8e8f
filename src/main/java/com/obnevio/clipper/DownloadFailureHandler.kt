/*
 * Error consumer for one image download. It logs the URL and cause when ERROR logging is on. It
 * then decrements the shared pending counter under lock and wakes every waiter, so threads waiting
 * for the count to fall see failed downloads as finished too.
 */
package com.obnevio.clipper

import android.util.Log
import kotlin.jvm.internal.Ref

internal class DownloadFailureHandler(
        val downloader: WebClipImageDownloadManager,
        val url: String,
        val lock: Object,
        val pendingCount: Ref.IntRef): io.reactivex.functions.Consumer<Throwable> {

    override fun accept(e: Throwable) {
        with(downloader) {
            val logTag = loggerTag
            if (Log.isLoggable(logTag, Log.ERROR)) {
                StringBuilder().run {
                    append("failed to download ")
                    append(url)
                    append(", reason = ")
                    append(e)
                    Log.e(logTag, toString())
                }
            }
            synchronized(lock) {
                pendingCount.element--
                lock.notifyAll()
            }
        }
    }
}
