/*
 * Runnable that streams one media item's image into the write end of a pipe for the collect
 * content provider. It resolves the item's image file for the requested processor item type and
 * asks the content provider which file to send. It then reads that file fully into memory and
 * writes it to the descriptor. Whether or not that succeeds, it closes the write end so the
 * reading side finishes.
 */
package com.evernote.android.collect

import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

internal class ContentPipeWriter(private val provider: PipeSourceHost,
                                 private val descriptors: Array<ParcelFileDescriptor>,
                                 private val uri: Uri,
                                 private val item: Any?
) : Runnable {

    override fun run() {
        // Both casts sit outside any try, so the provider must be a PipeSource and the item a
        // MediaProcessorItem, or run throws before doing any work.
        val helper = provider as CollectContentProvider.PipeSource
        // Index 1 of a pipe pair is the write side; the reader holds index 0.
        val finalOut = descriptors[1]
        item as MediaProcessorItem
        TaggedLogger.debug("openPipeHelper call %d uri %s, final id %d ", helper.callId, uri, item.id)
        var fos: FileOutputStream? = null
        try {
            val original = helper.mediaProcessor.getImageFile(item, helper.request.config.processorItemType)
            val toSend = helper.contentProvider.getFileToSend(helper.request.key, original, helper.request.extra)
            // The whole file is held in memory before anything reaches the pipe.
            val data = IoUtil.readStream(FileInputStream(toSend))
            fos = FileOutputStream(finalOut.fileDescriptor)
            if (data != null) {
                TaggedLogger.debug("openPipeHelper call %d got data, length %d", helper.callId, data.size)
                fos.write(data)
            } else {
                TaggedLogger.debug("openPipeHelper call %d data is null", helper.callId)
            }
            TaggedLogger.debug("openPipeHelper call %d finished %s", helper.callId, uri)
        } catch (ex: Exception) {
            // Failures are only logged; the reader then gets whatever was written so far, possibly
            // nothing.
            Logger.write(Log.ERROR, null, ex, null)
        } finally {
            IoUtil.close(fos)
        }
        // The descriptor is closed separately from the stream wrapping it, so it is closed even
        // when the stream was never opened.
        try {
            descriptors[1].close()
        } catch (e: IOException) {
            Logger.write(Log.ERROR, null, e, null)
        }

    }

}
