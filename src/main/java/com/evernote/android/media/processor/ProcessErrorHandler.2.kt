package com.evernote.android.media.processor

import android.net.Uri
import i.a.k0.j_2
import p.a.b

/**
 * Turns any pipeline error for this uri into INVALID so the stream keeps going.
 */
internal class ProcessErrorHandler(private val uri: Uri) : j_2<Throwable, MediaProcessorItem> {

    override fun apply(error: Throwable): MediaProcessorItem {
        if (b.a(6, null)) {
            b.d(6, null, error, "Process uri $uri failed")
        }
        return MediaProcessorItem.INVALID
    }

}
