/*
 * Replaces processed bytes that PdfHelper identifies as PDF with a PNG rendering, and leaves the
 * result and original bytes as they are. It runs between the PageCam analysis and item building,
 * so createItem receives image bytes.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import com.evernote.android.multishotcamera.util.pdf.PdfHelper
import com.evernote.android.pagecam.PageCamXmlResult
import io.reactivex.functions.Function
import logging.core.Logger

internal class PdfConverter(
    private val uri: Uri
) : Function<Triple<PageCamXmlResult, ByteArray?, ByteArray?>, Triple<PageCamXmlResult, ByteArray?, ByteArray?>> {
    override fun apply(it: Triple<PageCamXmlResult, ByteArray?, ByteArray?>): Triple<PageCamXmlResult, ByteArray?, ByteArray?> =
        it.run {
            // A null third slot, from a photo or blank page, makes the comparison false, so it
            // passes through as null.
            val tmpNew = if (third?.let(PdfHelper::isPdf) == true) {
                if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Process uri $uri is PDF")
                PdfHelper.pdfToPng(third!!)
            } else third
            Triple(first, second, tmpNew)
        }
}
