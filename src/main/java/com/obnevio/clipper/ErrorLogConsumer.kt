package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.core.Logger as Logger2

/**
 * Logs stream errors at level 6 and nothing else.
 */
internal object ErrorLogConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger2.logThrowable(Log.ERROR, null, t, null)
    }

}
