// Stand-in for Anko's logging (Anko is not served): a class that is an AnkoLogger logs to
// android.util.Log under its own tag.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() {
            val tag = javaClass.simpleName
            return if (tag.length <= 23) tag else tag.substring(0, 23)
        }
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        if (thr != null) Log.i(loggerTag, message?.toString() ?: "null", thr) else Log.i(loggerTag, message?.toString() ?: "null")
    }
}

inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        Log.i(loggerTag, message()?.toString() ?: "null")
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        if (thr != null) Log.e(loggerTag, message?.toString() ?: "null", thr) else Log.e(loggerTag, message?.toString() ?: "null")
    }
}
