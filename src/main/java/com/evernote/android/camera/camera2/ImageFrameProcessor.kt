/*
 * Turns ImageReader frames into byte arrays and passes each one to the owner's preview callback,
 * together with its width, height and format. onImageAvailable takes the latest image and picks
 * one of two alternating frame buffers through nextBuffer. convertToYuv then either copies the
 * YUV_420_888 planes into that buffer or returns a newly allocated array of JPEG bytes. YUV planes
 * without row padding are copied directly; padded planes are first copied into reusable per-plane
 * arrays and then packed by a native routine. Every acquired image is closed in a finally block,
 * and an IllegalStateException from conversion is logged instead of thrown.
 */
package com.evernote.android.camera.camera2

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.util.Log
import com.evernote.BCTransformExtension
import com.evernote.android.camera.CameraApi
import com.evernote.android.camera.util.TimeTracker
import com.evernote.android.pagecam.NativeLibraryLoader
import com.evernote.logging.tagged.TaggedLogger
import logging.core.Logger as Logcat
import java.nio.ByteBuffer

internal class ImageFrameProcessor(
    /** The owner of this instance. */
    private val cameraOwner: Camera2Proxy,
) : ImageReader.OnImageAvailableListener {
    /** The frame buffers, used in turn */
    private val frameBuffers = arrayOfNulls<ByteArray>(2)

    /** Used to get the image planes */
    private val planeBuffers = arrayOfNulls<ByteArray>(3)

    /** The index of the next buffer */
    private var bufferIndex = 0

    /** Timer for debugging */
    private val timeTracker: TimeTracker? = null
    private var lastFrameNanos = 0L
    private val timingEnabled = false

    /** Returns the buffer size needed for the given image */
    private fun imageByteCount(image: Image): Int =
        CameraApi.CameraHelper.computeBufferSize(image.width, image.height, image.format)

    /* Gets the next buffer */
    private fun nextBuffer(image: Image): ByteArray {
        // Try to reuse a buffer if it exists
        var ret = frameBuffers[bufferIndex]
        // Reallocates when the slot is empty or the frame size changed, for example after a change
        // of preview size or format; otherwise the array used two frames earlier is reused.
        if (ret == null || ret.size != imageByteCount(image)) {
            ret = ByteArray(imageByteCount(image)).also {
                frameBuffers[bufferIndex] = it
            }
        }
        // Cycles the slot 0, 1, 0, 1, so consecutive frames never share an array, but the array
        // handed to the callback is overwritten two frames later.
        bufferIndex = (bufferIndex + 1) % frameBuffers.size
        return ret
    }

    private fun convertToYuv(image: Image, dest: ByteArray): ByteArray {
        val dataInput: ByteArray = when (image.format) {
            ImageFormat.YUV_420_888 -> convertYuv420ToYv12(image, dest)
            // JPEG frames ignore the supplied buffer; readJpegBytes cannot return null here,
            // because the format was just checked.
            ImageFormat.JPEG -> readJpegBytes(image)!!
            else -> throw IllegalStateException("not implemented")
        }
        return dataInput
    }

    /** Reads the bytes from a jpeg */
    fun readJpegBytes(image: Image?): ByteArray? {
        return if (image != null && image.format == ImageFormat.JPEG) {
            // JPEG data is read from the first plane, and remaining() sizes the array to exactly
            // the bytes left in its buffer.
            val buffer: ByteBuffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            bytes
        } else {
            TaggedLogger.error("Wrong image format")
            null
        }
    }

    /** Copies a YUV_420_888 image into one contiguous byte array */
    private fun convertYuv420ToYv12(image: Image, reuseBufferIfPossible: ByteArray): ByteArray {
        var reuseBufferIfPossible = reuseBufferIfPossible
        if (image.format != ImageFormat.YUV_420_888) {
            TaggedLogger.error("Wrong image format")
            return reuseBufferIfPossible
        }

        // Get some information about the image
        val finalSize: Int = imageByteCount(image)
        if (reuseBufferIfPossible.size != finalSize) {
            // This buffer can't be reused
            reuseBufferIfPossible = ByteArray(finalSize)
        }
        val planes: Array<Image.Plane> = image.planes
        val rowStride0: Int = planes[0].rowStride
        val rowStride1: Int = planes[1].rowStride
        val rowStride2: Int = planes[2].rowStride
        val width: Int = image.width
        val height: Int = image.height

        // If there is no padding we use a fast method to copy the bytes
        if (width == rowStride0 && width == rowStride1 && width == rowStride2) {
            val y: ByteBuffer = planes[0].buffer
            val w0 = y.remaining()
            val u: ByteBuffer = planes[1].buffer
            val w1: Int = u.remaining()
            val v: ByteBuffer = planes[2].buffer
            val w2: Int = v.remaining()
            // Y is written at offset 0 and chroma data follows at offset w0.
            y.get(reuseBufferIfPossible, 0, w0)

            // With a pixel stride above 1, only the V buffer is appended after Y and the U buffer
            // is not copied.
            if (planes.size >= 3 &&
                planes[1] != null &&
                planes[1].pixelStride > 1
            ) {
                // The pixel stride is > 1 -> we probably have YUV420SemiPlanar -> U and V are interleaved
                v.get(reuseBufferIfPossible, w0, w2)
            } else {
                // In the planar case the output order is Y, then U at w0, then V at w0 + w1.
                u.get(reuseBufferIfPossible, w0, w1)
                v.get(reuseBufferIfPossible, w0 + w1, w2)
            }
        } else {
            for (i in planes.indices) {
                val plane = planes[i]

                val rawBuffer = plane.buffer
                // Per-plane arrays are kept between frames and reallocated only when a plane's
                // remaining byte count changes.
                if (planeBuffers[i] == null || planeBuffers[i]!!.size != rawBuffer.remaining()) {
                    // allocate the plane
                    planeBuffers[i] = ByteArray(rawBuffer.remaining())
                }
                // Copy from the raw buffer to the plane
                rawBuffer.get(planeBuffers[i]!!)
            }

            // The padded path needs the native routine, so without the library the frame fails
            // with IllegalStateException, which onImageAvailable logs.
            if (!NativeLibraryLoader.isLoaded()) {
                throw IllegalStateException("The native library couldn't be loaded")
            }
            // The native routine gets the image size and each plane's copy with its row and pixel
            // stride; the destination passed first is what this method returns.
            BCTransformExtension.imageToYuvN(
                reuseBufferIfPossible,
                width,
                height,
                planeBuffers[0]!!,
                planes[0].rowStride,
                planes[0].pixelStride,
                planeBuffers[1]!!,
                planes[1].rowStride,
                planes[1].pixelStride,
                planeBuffers[2]!!,
                planes[2].rowStride,
                planes[2].pixelStride
            )
        }
        return reuseBufferIfPossible
    }

    override fun onImageAvailable(reader: ImageReader) {
        // debug
        if (timingEnabled) {
            val now = System.nanoTime()
            TaggedLogger.debug(
                "Time between frames ${(now - lastFrameNanos) / 1_000_000L}"
            )
            lastFrameNanos = now
        }

        val start = if (timingEnabled) lastFrameNanos else 0L

        // A RuntimeException from acquireLatestImage, or a null result when no new frame is ready,
        // skips this frame without invoking the callback.
        val image = try {
            reader.acquireLatestImage()
        } catch (ex: RuntimeException) {
            Logcat.log(Log.WARN, null, ex, null)
            return
        } ?: return

        // Whether the timer has been started and not yet stopped
        var timerRunning = false
        try {
            // Without a preview callback the frame is only closed, never converted.
            if (cameraOwner.previewCallback != null) {
                if (timeTracker != null) {
                    timeTracker.start()
                    timerRunning = true
                }

                // convert the image
                val buffer = convertToYuv(
                    image,
                    nextBuffer(image)
                )

                timeTracker?.let {
                    it.stop()
                    TaggedLogger.debug("Image to YUV %d ms", it.averageTime)
                    timerRunning = false
                }

                // call the callback
                cameraOwner.previewCallback?.onFrame(buffer, image.width, image.height, image.format)
            }
        } catch (ex: IllegalStateException) {
            Logcat.log(Log.WARN, null, ex, null)
        } finally {
            // The callback received a copied array, so closing the image here does not change the
            // data passed on.
            image.close()
            if (timerRunning) {
                timeTracker?.stop()
            }
        }

        // debug
        if (timingEnabled) {
            val now = System.nanoTime()
            TaggedLogger.debug(
                "Time processing ${(now - start) / 1_000_000L}"
            )
        }
    }
}
