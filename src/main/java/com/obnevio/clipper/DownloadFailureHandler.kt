package com.obnevio.clipper

import android.util.Log
import kotlin.jvm.internal.Ref

/**
 * Error callback for one image download: logs, then decrements the shared pending count so a
 * waiter on lock can proceed.
 */
internal class DownloadFailureHandler(
        val downloader: WebClipImageDownloadManager,
        val url: String,
        val lock: Object,
        val pendingCount: Ref.IntRef): i.a.k0.f_2<Throwable> {

    override fun accept(e: Throwable) {
        with(downloader) {
            val logTag = n.c.f.c.a.x(this)
            if (Log.isLoggable(logTag, Log.ERROR)) {
                StringBuilder().run {
                    append("failed to download ")
                    append(url)
                    append(", reason = ")
                    append(e)
                    Log.e(logTag, toString())
                }
            }
            // The decrement and notifyAll happen under lock, so a thread waiting on the count sees
            // each change and is woken.
            synchronized(lock) {
                pendingCount.element--
                lock.notifyAll()
            }
        }
    }
}
