/*
 * Wraps one EncodedImage and turns it into an Android Bitmap. The companion factories build the
 * wrapped image in three ways: from compressed bytes, with format and size read by ImageHeader;
 * from raw RGBA pixels; or from an existing Bitmap through toByteArray. decodeResized branches on
 * the format. PNG and JPEG go through BitmapFactory with a sample size from calculateInSampleSize,
 * while RGBA bytes are copied straight into an ARGB_8888 bitmap. decode is the same call with no
 * size limits.
 */
package com.evernote.android.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.evernote.android.bitmap.cache.OptionsModifier
import com.evernote.logging.tagged.TaggedLogger as Logger
import logging.core.Logger as PriorityLogger
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

class BitmapHelper private constructor(private val imageData: EncodedImage) {

    val encodedImage: EncodedImage
        get() = imageData

    /**
     * Picks a power-of-two sample size that keeps the decoded image at least reqWidth by reqHeight
     * where possible, then raises it if the result would still exceed maxWidth or maxHeight.
     * Example: a 4000x3000 image with req 1000x1000 gives ratios 4 and 3, min 3, highestOneBit 2.
     * With max 2048x2048 the spreads are 2000/2048 and 1500/2048, both at most 1, so 2 is
     * returned.
     */
    fun calculateInSampleSize(reqWidth: Int, reqHeight: Int, maxWidth: Int, maxHeight: Int): Int {
        // Raw height and width of image
        val width = imageData.width
        val height = imageData.height
        var inSampleSize = 1

        if (width > reqWidth || height > reqHeight) {
            // Calculate ratios of height and width to requested height and width
            val heightRatio = floor((height.toFloat() / reqHeight.toFloat()).toDouble()).toInt()
            val widthRatio = floor((width.toFloat() / reqWidth.toFloat()).toDouble()).toInt()

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            val ratio = min(widthRatio.toDouble(), heightRatio.toDouble()).toInt()
            // If the request is larger than the image on one side, that side's ratio is 0, which
            // leaves the sample size at 1.
            if (ratio >= 1) {
                inSampleSize = Integer.highestOneBit(ratio)
            }
        }

        // Integer division gives the approximate dimensions the decoder produces at this sample
        // size.
        val widthSpread = (width / inSampleSize).toDouble() / maxWidth.toDouble()
        val heightSpread = (height / inSampleSize).toDouble() / maxHeight.toDouble()
        val maxSpread = max(widthSpread, heightSpread)

        return if (maxSpread <= 1) {
            inSampleSize
        } else {
            // Scales the sample size by the larger spread and rounds down to a power of two.
            // Example: 4000x3000 at size 2 with max 1024x1024 gives a spread of 2000/1024, about
            // 1.95. ceil(3.9) = 4, so 4 is returned and the width becomes 1000.
            Integer.highestOneBit(ceil((maxSpread * inSampleSize).toDouble()).toInt())
        }
    }

    fun decode(): Bitmap? {
        // With every bound at Int.MAX_VALUE the sample size stays 1, so PNG and JPEG decode at
        // full size in DEFAULT_CONFIG. RGBA ignores the bounds anyway.
        return decodeResized(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null)
    }

    fun decodeResized(
            minWidth: Int,
            minHeight: Int,
            maxWidth: Int,
            maxHeight: Int,
            optionsModifier: OptionsModifier?,
            config: Bitmap.Config?
    ): Bitmap? {

        when (imageData.format) {
            ImageFormat.PNG, ImageFormat.JPEG -> {
                var minWidth = minWidth
                var minHeight = minHeight
                // At least one minimum must be positive. The max checks run only after the missing
                // minimum is filled in.
                if (minWidth <= 0 && minHeight <= 0) {
                    throw IllegalArgumentException("minWidth and minHeight can't both be negative or zero")
                }

                // Derive the missing minimum dimension from the aspect ratio
                if (minWidth <= 0) {
                    val aspectRatio = imageData.width.toFloat() / imageData.height.toFloat()
                    // Example: a 4000x3000 image with minHeight 600 and minWidth 0 gets minWidth
                    // 600 * 1.333 = 800.
                    minWidth = (minHeight * aspectRatio).toInt()
                } else if (minHeight <= 0) {
                    val aspectRatio = imageData.width.toFloat() / imageData.height.toFloat()
                    minHeight = (minWidth / aspectRatio).toInt()
                }

                if (maxWidth <= 0 || maxHeight <= 0) {
                    throw IllegalArgumentException("maxWidth and maxHeight must be greater than zero")
                }

                // Calculate inSampleSize
                val options = BitmapFactory.Options()
                options.inSampleSize = calculateInSampleSize(minWidth, minHeight, maxWidth, maxHeight)
                // The full image size is written into the options before optionsModifier runs, so
                // the modifier can read it.
                options.outWidth = imageData.width
                options.outHeight = imageData.height
                options.inPreferredConfig = if (config != null) config else DEFAULT_CONFIG
                optionsModifier?.modify(options)

                // Throws NullPointerException when the image holds no bytes.
                val data = imageData.data!!
                try {
                    return BitmapFactory.decodeByteArray(data, 0, data.size, options)
                } catch (e: IllegalArgumentException) {
                    PriorityLogger.log(Log.WARN, null, e, null)
                    // Only a failure with inBitmap set is retried, once, without the reuse target.
                    // Any other IllegalArgumentException is logged and then rethrown.
                    if (options.inBitmap != null) {
                        options.inBitmap = null
                        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
                    } else {
                        throw e
                    }
                }

            }
            ImageFormat.RGBA -> {
                val width = imageData.width
                val height = imageData.height
                // The bytes are copied as they are into an ARGB_8888 bitmap of the stored size.
                // They must be in the layout toByteArray produces and hold at least width * height
                // * 4 bytes. The min, max, modifier and config arguments are ignored here.
                val b = ByteBuffer.wrap(imageData.data)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(b)
                return bitmap
            }
            else -> throw IllegalStateException("not implemented")
        }
    }

    companion object {

        /**
         * Used when decodeResized gets a null config.
         */
        @JvmField
        val DEFAULT_CONFIG = Bitmap.Config.RGB_565

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap): BitmapHelper {
            // The pixels are copied as raw bytes together with the size.
            return BitmapHelper(EncodedImage(toByteArray(bitmap), ImageFormat.RGBA, BitmapSize(bitmap.width, bitmap.height)))
        }

        @JvmStatic
        fun fromBytes(bytes: ByteArray): BitmapHelper {
            return fromBytesWithFormat(bytes, null)
        }

        @JvmStatic
        fun fromBytesWithFormat(bytes: ByteArray, hint: ImageFormat?): BitmapHelper {
            // Format and size come from ImageHeader.read. hint is passed through to it, and
            // fromBytes passes null.
            val imageHeader = ImageHeader.read(ByteArrayInputStream(bytes), hint)
            return BitmapHelper(EncodedImage(bytes, imageHeader.format, imageHeader.size))
        }

        @JvmStatic
        fun fromRawPixels(bytes: ByteArray, width: Int, height: Int): BitmapHelper {
            // Nothing checks that bytes.size matches width * height * 4. A short array fails
            // later, in decodeResized.
            return BitmapHelper(EncodedImage(bytes, ImageFormat.RGBA, BitmapSize(width, height)))
        }

        /**
         * Used by EncodedImage.toDecoder.
         */
        internal fun fromImageData(imageData: EncodedImage): BitmapHelper {
            return BitmapHelper(imageData)
        }

        @JvmStatic
        fun toByteArray(bitmap: Bitmap): ByteArray {
            var bitmap = bitmap
            // Pixels are converted to ARGB_8888 so the bytes match what the RGBA branch of
            // decodeResized expects. If the copy fails, the original bitmap is used and the bytes
            // keep its own layout.
            if (bitmap.config !== Bitmap.Config.ARGB_8888) {
                val newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                if (newBitmap == null) {
                    Logger.error("Changing the bitmap config failed")
                } else {
                    bitmap = newBitmap
                }
            }
            // byteCount sizes the buffer to exactly the pixel data copied.
            val buffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(buffer)
            return buffer.array()
        }
    }
}
