package com.obnevio.mindmap

import logging.core.Logger

/**
 * The mind-map code's log lines: a message at INFO, or at ERROR with the failure that caused it.
 */
fun String.logI() {
    if (Logger.isLoggable(4, null)) {
        Logger.log(4, null, null, this)
    }
}

fun String.logE(t: Throwable?) {
    if (Logger.isLoggable(6, null)) {
        Logger.log(6, null, t, this)
    }
}
