/*
 * Logs any Throwable at error level with no tag or message. The editor-loading chain uses it.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import io.reactivex.functions.Consumer
import logging.core.Logger

internal object ErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.log(Log.ERROR, null, t, null)
    }
}
