/*
 * Turns the PageCam triple into a stored item. Only when both the original and processed bytes are
 * present does it run the screenshot check and have createItem write both files; otherwise it
 * yields INVALID.
 */
package com.evernote.android.media.processor

import android.net.Uri
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.functions.Function

internal class ItemBuilder(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Function<Triple<PageCamXmlResult, ByteArray?, ByteArray?>, MediaProcessorItem> {
    override fun apply(it: Triple<PageCamXmlResult, ByteArray?, ByteArray?>): MediaProcessorItem = it.run {
        val result = first
        val originalData = second
        val newData = third
        if (newData != null && originalData != null) {
            val isScreenshot = processor.screenshotDetector(uri)
            // A missing title becomes an empty string, passed as the item's path argument.
            processor.createItem(
                uri,
                originalData,
                newData,
                result.docFeatures.title ?: "",
                isScreenshot
            )
        } else MediaProcessorItem.INVALID
    }
}
