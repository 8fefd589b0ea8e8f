/*
 * Final per-item step. It stores a valid item only if no stored item has the same hash, and
 * returns INVALID for invalid items and for duplicates. As a result, processUris reports a change
 * only for newly added items.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import io.reactivex.functions.Function
import logging.core.Logger

internal class UriItemProcessor(
    private val owner: MediaProcessor,
    private val uri: Uri
) : Function<MediaProcessorItem, MediaProcessorItem> {

    override fun apply(item: MediaProcessorItem): MediaProcessorItem = item.run {
        val existingItem = owner.itemStore.getItems().find { it.hash == hash }
        return@run if (!isValid) {
            MediaProcessorItem.INVALID
        } else if (existingItem != null) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Process uri $uri storage contains element already")
            }
            MediaProcessorItem.INVALID
        } else {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Process uri $uri adding uri to storage")
            }
            owner.itemStore.addItem(item)
            item
        }
    }

}
