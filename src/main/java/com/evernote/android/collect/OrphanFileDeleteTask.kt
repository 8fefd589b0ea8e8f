/*
 * Deletes every file in the collect storage directory that does not belong to one of the given
 * items under any UriSuffix. It lists the directory, removes each item's file for every suffix
 * from that list and deletes what is left. Each deletion attempt adds one to the shared deleted
 * counter. If the directory cannot be listed, nothing happens.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.UriSuffix
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class OrphanFileDeleteTask(
        private val collectManager: CollectManager,
        private val mediaProcessor: MediaProcessor,
        private val items: List<MediaProcessorItem>,
        private val deleted: Ref.IntRef) : Action {

    override fun run() {

        val files = collectManager
                .storage
                .getStorageDir()
                .listFiles()
                ?.toMutableList()

        items.forEach { item ->
            UriSuffix
                    .values()
                    .forEach { suffix ->
                        files?.remove(mediaProcessor.getImageFile(item, suffix))
                    }
        }

        files
                ?.iterator()
                ?.forEach {
                    it.delete()
                    // The counter rises on every attempt, whether or not delete reports success.
                    deleted.element += 1
                }
    }
}
