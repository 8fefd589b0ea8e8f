package com.obnevio.mindmap

import android.util.Log
import logging.core.Logger

/**
 * The mind-map code's log lines: a message at INFO, or at ERROR with the failure that caused it.
 */
fun String.logI() {
    if (Logger.isLoggable(Log.INFO, null)) {
        Logger.log(Log.INFO, null, null, this)
    }
}

fun String.logE(t: Throwable?) {
    if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, t, this)
    }
}
