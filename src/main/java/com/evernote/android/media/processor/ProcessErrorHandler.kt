package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.functions.Function

internal class ProcessErrorHandler(
    @Suppress("unused") private val uri: Uri
) : Function<Throwable, MediaProcessorItem> {
    /**
     * Any failure for a uri becomes an INVALID item, so one bad uri does not end the whole
     * processing stream.
     */
    override fun apply(error: Throwable): MediaProcessorItem = MediaProcessorItem.INVALID
}
