package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.functions.Consumer

internal class UriRemovalConsumer(
    @Suppress("unused") private val processor: MediaProcessor,
    @Suppress("unused") private val uri: Uri
) : Consumer<List<MediaProcessorItem>> {
    /**
     * Does nothing with the finished list.
     */
    override fun accept(items: List<MediaProcessorItem>) {
    }
}
