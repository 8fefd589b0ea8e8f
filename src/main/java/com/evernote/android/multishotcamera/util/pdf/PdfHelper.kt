/*
 * Builds a PDF from every image in the shared image container, and offers static helpers to detect
 * PDF bytes and render a PDF's first page into encoded image bytes. createPdf walks the container
 * twice: one walk reduces to the largest image width and height, the other collects the images,
 * and zip joins both results to write the document through the PdfCreator factory into the
 * container's PDF file. A performance tracker starts when the first walk is subscribed and stops
 * on success or error. The constructor initializes the rendering library and logs any failure
 * instead of throwing.
 */
package com.evernote.android.multishotcamera.util.pdf

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import com.evernote.android.multishotcamera.magic.image.MagicImage
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.android.multishotcamera.util.PerformanceTracker
import com.evernote.logging.tagged.TaggedLogger
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.pdf.Matrix
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.internal.operators.observable.ObservableReduceSeedSingle
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.Charset

class PdfHelper(private val mContextWrapper: ContextWrapper) {

    init {
        initialize()
    }

    private fun initialize() {
        try {
            Global.init(mContextWrapper)
        } catch (t: Throwable) {
            logging.core.Logger.log(Log.ERROR, null, t, null)
        }
    }

    fun createPdf(params: PdfCreationParams): Single<File> {
        val magicBitmapCache = MagicBitmapCache.instance().cache

        // Performance - calculates a complete PDF
        val timeTracker = PerformanceTracker.get(7)

        // Get all bitmap sizes - use the default one
        val magicImageSingle = MagicImageContainer.instance().iterate(false)
                .doOnSubscribe(object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {
                        timeTracker.start()
                        TaggedLogger.debug("PDF - start creation")
                    }
                })
                .subscribeOn(Schedulers.io())

        // Folds all images into one [maxWidth, maxHeight] pair, starting from [0, 0]; sizes
        // 800x600 and 640x1000 give [800, 1000]. An empty container leaves [0, 0].
        val maxBounds = RxJavaPlugins.onAssembly(ObservableReduceSeedSingle(magicImageSingle, intArrayOf(0, 0), object : BiFunction<IntArray, MagicImage, IntArray> {
            override fun apply(currentMaxSizes: IntArray, magicImage: MagicImage): IntArray {
                val bitmapSize = magicBitmapCache.getBitmapSize(magicImage)

                // Width & Height
                currentMaxSizes[0] = Math.max(currentMaxSizes[0], bitmapSize.width)
                currentMaxSizes[1] = Math.max(currentMaxSizes[1], bitmapSize.height)
                return currentMaxSizes
            }
        }))

        // The document is written only after both the max bounds and the full image list have
        // arrived.
        return Single.zip(maxBounds, MagicImageContainer.instance().iterate(false).toList(), object : BiFunction<IntArray, List<MagicImage>, File> {
            override fun apply(maxPageSizes: IntArray, images: List<MagicImage>): File {
                val pdfHelper = PdfCreator.Factory.create(mContextWrapper)

                // Page size limit depends on the available heap
                val maxPageSize = getMaxPageSize()

                val pdfFile = MagicImageContainer.instance().pdfFileHelper.getPdfFile(mContextWrapper)

                // The target file is created before the creator opens an output stream on it.
                FileUtils.createFile(pdfFile)

                pdfHelper.createDocument(images, params, pdfFile, maxPageSize, maxPageSizes)
                return pdfFile
            }
        }).doOnEvent(object : BiConsumer<File, Throwable> {
            // Runs on both success and error; on error the file is null, so the logged size is
            // null too.
            override fun accept(file: File?, throwable: Throwable?) {
                TaggedLogger.debug("PDF - finish creation, file size %d", file?.length())
                timeTracker.stop()
            }
        })
    }

    companion object {
        internal const val USE_ITEXT_FOR_PDF_CREATION = true

        private val ASCII = Charset.forName("US-ASCII")

        @JvmStatic
        private fun getMaxPageSize(): Int {
            // Converts bytes to whole megabytes; a 200 MB heap falls in the 128 to 255 band and
            // yields 1200.
            val maxMemoryMb = Runtime.getRuntime().maxMemory() / 1024 / 1024

            // Use best possible size
            return when {
                maxMemoryMb < 128 -> 800
                maxMemoryMb < 256 -> 1200
                else -> 1600
            }
        }

        @JvmStatic
        fun isPdf(result: ByteArray): Boolean {
            // Reads at most five bytes, so inputs shorter than the marker, including an empty
            // array, can never match and return false.
            val header = String(result, 0, Math.min(result.size, 5), ASCII)
            return header.startsWith("%PDF-")
        }

        @JvmStatic
        fun pdfToPng(result: ByteArray): ByteArray? {
            TaggedLogger.debug("Start converting PDF to PNG")

            val doc = Document()
            var opStream: ByteArrayOutputStream? = null

            doc.open(result, null)

            var i = doc.getPageCount()
            // Zero pages returns null after closing the document; more than one page is only
            // logged, and rendering goes on with the first page.
            if (1 != i) {
                TaggedLogger.error("Wrong page count %d", i)
                if (1 > i) {
                    doc.close()
                    return null
                }
            }

            // Only use first page
            i = 0

            val page = doc.getPage(i)
            val width = doc.getPageWidth(0).toInt()
            val height = doc.getPageHeight(0).toInt()

            // Create a bitmap and canvas
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Fill with white
            canvas.drawColor(Color.WHITE)

            // Translate PDF points into bitmap pixels
            val matrix = Matrix(1f, -1f, 0f, height.toFloat())

            // Render the page
            val success = page.renderToBmp(bitmap, matrix)

            // On render failure every resource is released here, because the finally below covers
            // only the encoding step.
            if (!success) {
                TaggedLogger.error("Couldn't create PDF to bitmap")
                bitmap.recycle()
                page.close()
                doc.close()
                return null
            }
            try {
                opStream = ByteArrayOutputStream()
                // The page is encoded as JPEG at full quality; the finally releases the stream,
                // bitmap, page and document whether or not encoding succeeds.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, opStream)
                return opStream.toByteArray()
            } finally {
                IoUtil.close(opStream)
                bitmap.recycle()
                page.close()
                doc.close()
            }
        }
    }
}
