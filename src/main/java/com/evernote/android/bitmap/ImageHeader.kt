package com.evernote.android.bitmap

import android.graphics.BitmapFactory
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream

/** The format and size of an image, read from the start of its bytes. */
class ImageHeader(val format: ImageFormat, val size: BitmapSize) {

    companion object {
        private const val MAGIC_LENGTH = 12

        /**
         * Reads the magic bytes for the format (the hint is used when they are not known) and the
         * bounds for the size; the stream is read to its end.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun read(input: InputStream, hint: ImageFormat?): ImageHeader {
            val stream = if (input.markSupported()) input else BufferedInputStream(input)
            stream.mark(MAGIC_LENGTH)
            val magic = ByteArray(MAGIC_LENGTH)
            var count = 0
            while (count < MAGIC_LENGTH) {
                val read = stream.read(magic, count, MAGIC_LENGTH - count)
                if (read < 0) break
                count += read
            }
            stream.reset()
            val format = formatOf(magic, count) ?: hint ?: throw IOException("unknown image format")

            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeStream(stream, null, options)
            return ImageHeader(format, BitmapSize(options.outWidth, options.outHeight))
        }

        private fun formatOf(b: ByteArray, count: Int): ImageFormat? {
            fun at(i: Int) = if (i < count) b[i].toInt() and 0xFF else -1
            return when {
                at(0) == 0xFF && at(1) == 0xD8 -> ImageFormat.JPEG
                at(0) == 0x89 && at(1) == 'P'.code && at(2) == 'N'.code && at(3) == 'G'.code -> ImageFormat.PNG
                at(0) == 'G'.code && at(1) == 'I'.code && at(2) == 'F'.code -> ImageFormat.GIF
                at(0) == 'R'.code && at(8) == 'W'.code && at(9) == 'E'.code && at(10) == 'B'.code -> ImageFormat.WEBP
                else -> null
            }
        }
    }
}
