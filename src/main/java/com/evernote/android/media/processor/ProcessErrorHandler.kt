package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import io.reactivex.functions.Function
import logging.core.Logger

/**
 * Turns any pipeline error for this uri into INVALID so the stream keeps going: one bad uri does
 * not end the whole processing stream.
 */
internal class ProcessErrorHandler(private val uri: Uri) : Function<Throwable, MediaProcessorItem> {

    override fun apply(error: Throwable): MediaProcessorItem {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, error, "Process uri $uri failed")
        }
        return MediaProcessorItem.INVALID
    }

}
