package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.functions.Function

internal class UriItemProcessor(
    @Suppress("unused") private val owner: MediaProcessor,
    @Suppress("unused") private val uri: Uri
) : Function<MediaProcessorItem, MediaProcessorItem> {
    /**
     * Returns the item unchanged.
     */
    override fun apply(item: MediaProcessorItem): MediaProcessorItem = item
}
