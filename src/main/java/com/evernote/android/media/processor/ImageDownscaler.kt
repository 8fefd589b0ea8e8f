/*
 * Shrinks large images as the second step of each uri's chain, between reading the raw bytes and
 * the PageCam analysis. Small images pass through unchanged, so their original encoding is kept.
 */
package com.evernote.android.media.processor

import android.graphics.Bitmap
import com.evernote.android.bitmap.BitmapHelper
import io.reactivex.functions.Function
import java.io.ByteArrayOutputStream

internal class ImageDownscaler(
    @Suppress("unused") private val processor: MediaProcessor
) : Function<ByteArray, ByteArray> {
    override fun apply(inputBytes: ByteArray): ByteArray {
        val inputSize = 2800
        val outputSize = 1400
        val bitmapHelper = BitmapHelper.fromBytes(inputBytes)
        // only images that need to be sampled down are re-encoded as JPEG
        return if (bitmapHelper.calculateInSampleSize(inputSize, inputSize, inputSize, inputSize) > 1) {
            // If the decode returns null, the `!!` throws, and ProcessErrorHandler later turns
            // that error into an invalid item.
            val output = bitmapHelper.decodeResized(
                outputSize,
                outputSize,
                inputSize,
                inputSize,
                null,
                Bitmap.Config.ARGB_8888
            )!!.toByteArray(Bitmap.CompressFormat.JPEG, 90)
            output
        } else {
            inputBytes
        }
    }
}

private fun Bitmap.toByteArray(format: Bitmap.CompressFormat, quality: Int): ByteArray =
    ByteArrayOutputStream().also { compress(format, quality, it) }.toByteArray()
