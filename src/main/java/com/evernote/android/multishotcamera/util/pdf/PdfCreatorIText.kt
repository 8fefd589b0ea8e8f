/*
 * Writes captured images into a PDF with iText, one image per page, each scaled to fit and
 * centered. The constructor loads the license from the app's assets and records the outcome in a
 * flag, and createDocument throws if that flag is false. Page width is the widest image's width
 * capped by the heap-based limit, and the format derives the height from it. Images are read as
 * encoded data from the shared bitmap cache.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.Context
import android.util.Log
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.logging.tagged.TaggedLogger
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfWriter
import com.itextpdf.license.LicenseKey
import com.itextpdf.license.LicenseKeyException
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

internal class PdfCreatorIText(private val mContext: Context) : PdfCreator {
    /**
     * Set once by init during construction; false when the asset can't be opened or loading the
     * license fails.
     */
    private var LICENSE_LOADED = false

    init {
        init()
    }

    override fun createDocument(images: List<MagicImage>, params: PdfCreationParams, output: File, maxPageSize: Int, bounds: IntArray) {
        if (!LICENSE_LOADED) {
            throw LicenseKeyException("License key wasn't loaded")
        }

        val magicBitmapCache = MagicBitmapCache.instance().cache

        // Get PDF bounds
        val maxSpace = Math.min(bounds[0], maxPageSize)
        // Only the width in bounds is used: a widest image of 3000 px with a 1600 limit gives
        // 1600-wide pages.
        val height = params.format.getHeight(maxSpace)
        val pdfRect = Rectangle(0f, 0f, maxSpace.toFloat(), height.toFloat())

        // Zero margins, so the centering in drawImageInCenter uses the full page area.
        val document = Document(pdfRect, 0f, 0f, 0f, 0f)

        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(output)
            PdfWriter.getInstance(document, outputStream)

            // Open the document to add pages
            document.open()

            if (!document.isOpen()) {
                TaggedLogger.warn("PDF document isn't open")
            }

            images.forEach {
                val wrapper = magicBitmapCache.getImageWrapper(it)

                val img = Image.getInstance(wrapper.data)
                drawImageInCenter(document, img, maxSpace.toFloat(), height.toFloat())
                // A new page follows every image, so each image sits on its own page.
                document.newPage()
            }
            // A failure while closing the document is logged and rethrown, and the stream is still closed
            // in the finally block.
            try {
                document.close()
            } catch (e: Exception) {
                logging.core.Logger.log(Log.ERROR, null, e, null)
                throw e
            }
        } finally {
            IoUtil.close(outputStream)
        }
    }

    /**
     * Scales by the smaller fit ratio to keep the aspect ratio, then offsets by half the leftover
     * space; a 2400x1600 image on a 1200x1600 page scales by 0.5 to 1200x800 and is placed at (0,
     * 400).
     */
    private fun drawImageInCenter(document: Document, img: Image, maxSpace: Float, height: Float) {
        val pageW = img.width
        val pageH = img.height

        val imgScale = Math.min(maxSpace / pageW, height / pageH)

        img.scalePercent(imgScale * 100.0f)
        img.setAbsolutePosition((maxSpace - pageW * imgScale) / 2.0f, (height - pageH * imgScale) / 2.0f)
        document.add(img)
    }

    private fun init() {
        LICENSE_LOADED = try {
            val inputStream: InputStream = mContext.assets.open("itextkey.xml")
            LicenseKey.loadLicenseFile(inputStream)
            true
        } catch (e: Exception) {
            logging.core.Logger.log(Log.ERROR, null, e, null)
            false
        }
    }
}
