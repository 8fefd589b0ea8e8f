package com.evernote.android.multishotcamera.util

import com.evernote.logging.tagged.TaggedLogger
import android.os.SystemClock

/** Measures how long one numbered step of the camera takes and logs it. */
class PerformanceTracker private constructor(private val id: Int) {

    private var startMs = 0L

    fun start() {
        startMs = SystemClock.elapsedRealtime()
    }

    fun stop() {
        TaggedLogger.debug("Performance %d took %d ms", id, SystemClock.elapsedRealtime() - startMs)
    }

    companion object {
        @JvmStatic
        fun get(id: Int): PerformanceTracker = PerformanceTracker(id)
    }
}
