/*
 * Logs each Rx stream error at error level through the shared logger, without rethrowing it.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.core.Logger

internal object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger.logThrowable(Log.ERROR, null, t, null)
    }

}
