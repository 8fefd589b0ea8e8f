/*
 * Runs once the per-uri list either completes or fails, removing the uri from the pending queue so
 * that processPending does not pick it up again.
 */
package com.evernote.android.media.processor

import android.net.Uri
import io.reactivex.functions.BiConsumer

internal class UriRemovalConsumer(
    private val processor: MediaProcessor,
    private val uri: Uri
) : BiConsumer<List<MediaProcessorItem>?, Throwable?> {

    override fun accept(items: List<MediaProcessorItem>?, error: Throwable?) {
        // Remove potential scheduled uris from queue
        processor.itemStore.removeUri(uri)
    }
}
