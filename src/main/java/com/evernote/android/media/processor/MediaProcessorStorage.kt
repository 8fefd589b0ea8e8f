/*
 * Declares the storage operations for the processor: a list of pending URIs, a list of items, a
 * way to clear everything, and a source of image ids.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface MediaProcessorStorage {

    fun getUris(): List<Uri>

    fun addUris(uris: List<Uri>)

    fun removeUri(uri: Uri)

    fun getItems(): List<MediaProcessorItem>

    fun addItem(item: MediaProcessorItem)

    fun updateItem(item: MediaProcessorItem)

    fun removeItem(item: MediaProcessorItem)

    fun clear()

    fun nextImageId(): Int

    fun clearUris()

}
