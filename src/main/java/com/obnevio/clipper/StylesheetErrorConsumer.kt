/*
 * Logs a failed stylesheet fetch and ends the inliner's run as failed, which notifies the
 * delegate.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.core.Logger

internal class StylesheetErrorConsumer(private val inliner: RemoteStyleSheetInliner) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.logThrowable(Log.ERROR, null, t, null)
        inliner.finishProcessing(true)
    }

}
