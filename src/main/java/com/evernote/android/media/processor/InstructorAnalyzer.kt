/*
 * Feeds one image's bytes to a PageCam instructor and turns its XML analysis into a triple of
 * result, input bytes and processed image. PageCamStep runs it through PageCamRunner.runSingle.
 * The instructor is released in every case, even when the analysis throws.
 */
package com.evernote.android.media.processor

import android.util.Log
import com.evernote.android.pagecam.OutputFormat
import com.evernote.android.pagecam.PageCamDocType
import com.evernote.android.pagecam.PageCamInstructor
import com.evernote.android.pagecam.PageCamXmlResult
import com.evernote.android.pagecam.PageRotation
import logging.core.Logger

internal class InstructorAnalyzer(
    private val step: PageCamStep,
    private val data: ByteArray
) : (PageCamInstructor) -> Triple<PageCamXmlResult, ByteArray?, ByteArray?> {

    override fun invoke(instructor: PageCamInstructor): Triple<PageCamXmlResult, ByteArray?, ByteArray?> {
        try {
            // The image must be set before getXml so the analysis has something to work on.
            instructor.setCompressedImage(data, PageRotation.NOP)
            val result = instructor.getXml()
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(
                    Log.DEBUG, null, null,
                    "Process uri ${step.uri}, type ${result.docType}, " +
                        "tile ${result.docFeatures.title}, blank page ${result.docFeatures.blankPage}"
                )
            }
            // Photos and blank pages get both byte slots null, and ItemBuilder turns that into
            // INVALID. Otherwise the second slot holds this step's input, which may be downscaled,
            // and the third holds the instructor's default-format output.
            return if (result.docType == PageCamDocType.PHOTO || result.docFeatures.blankPage) Triple(result, null, null)
            else Triple(result, data, instructor.getImageDefault(OutputFormat.DEFAULT))
        } finally {
            instructor.release()
        }
    }
}
