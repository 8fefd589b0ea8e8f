/*
 * Holds one image's bytes with its format and pixel size, and lazily derives a rotation in degrees
 * from JPEG data. The orientation getter parses once under a lock and caches the result, with -1
 * meaning not yet read. readJpegOrientation walks the JPEG segments to one metadata block and then
 * its entry table, using readBytesAsInt for every multi-byte read. writeToFile saves the bytes,
 * and toDecoder hands the object to BitmapHelper for decoding.
 */
package com.evernote.android.bitmap

import android.util.Log
import com.evernote.logging.tagged.TaggedLogger as Logger
import logging.core.Logger as PriorityLogger
import com.evernote.android.multishotcamera.util.IoUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class EncodedImage internal constructor(val data: ByteArray?, val format: ImageFormat, val size: BitmapSize) {

    /**
     * Once read, this is 0, 90, 180 or 270. Non-JPEG formats and any parse exception give 0.
     */
    var orientation = -1
        private set
        get() {
            // Checked again inside the lock so that concurrent first readers parse only once.
            if (field == -1) {
                synchronized(this) {
                    if (field == -1) {
                        if (format == ImageFormat.JPEG) {
                            field = try {
                                readJpegOrientation(data)
                            } catch (ex: Exception) {
                                PriorityLogger.log(Log.ERROR, null, ex, null)
                                0
                            }
                        } else {
                            field = 0
                        }

                    }
                }
            }
            return field
        }

    val width: Int
        get() = size.width

    val height: Int
        get() = size.height

    @Throws(IOException::class)
    fun writeToFile(file: File?) {
        // Both must be non-null. The parent directory and the file are created when missing, and
        // each failed creation throws IOException.
        if (file == null || data == null) {
            throw IllegalArgumentException()
        }

        val parentFile = file.parentFile
        var success = parentFile.exists()
        if (!success) {
            success = file.parentFile.mkdirs()
            if (!success) {
                throw IOException("Could not create parent directory for " + file.absolutePath)
            }
        }

        success = file.exists()
        if (!success) {
            success = file.createNewFile()
            if (!success) {
                throw IOException("Could not create file for " + file.absolutePath)
            }
        }

        var out: FileOutputStream? = null
        try {
            // FileOutputStream truncates an existing file, so its old contents are replaced by
            // data.
            out = FileOutputStream(file)
            out.write(data)
        } finally {
            // Runs whether or not write throws.
            IoUtil.close(out)
        }
    }

    fun toDecoder(): BitmapHelper {
        return BitmapHelper.fromImageData(this)
    }

    override fun toString(): String {
        // Example: a JPEG prints as JPEG{size=<size>, length=N}, with length=null when there are
        // no bytes.
        return StringBuilder().append(format).append("{size=").append(size).append(", length=")
                .append(data?.size).append('}').toString()
    }

    companion object {

        /**
         * Returns 0 when there are no bytes, when no segment matches, or when any header check
         * fails.
         */
        private fun readJpegOrientation(b: ByteArray?): Int {
            if (b == null) {
                return 0
            }

            var i = 0
            var offset = 0
            var length = 0
            while (i + 3 < b.size) {
                // Every segment must start with 0xFF; anything else ends the walk.
                if ((b[i++].toInt() and 0xff) != 0xFF) {
                    break
                }

                val marker = b[i].toInt() and 0xff
                // A repeated 0xFF is padding. i is not moved past it, so the next pass treats it
                // as the prefix.
                if (marker == 0xFF) {
                    continue
                }
                // Moves past the marker byte. The two markers checked next carry no length field
                // and are skipped.
                i++
                if (marker == 0xD8 || marker == 0x01) {
                    continue
                }
                // These two markers end the search with length 0, so the method returns 0 below.
                if (marker == 0xD9 || marker == 0xDA) {
                    break
                }

                // The big-endian length counts its own two bytes. A value under 2 is invalid, and
                // i + length is the next segment's prefix.
                length = readBytesAsInt(b, i, 2, false)
                if (length < 2 || i + length > b.size) {
                    Logger.error("Invalid length")
                    return 0
                }

                // The wanted segment matches this marker plus the 4-byte and 2-byte header values.
                // Skipping those 8 bytes (length field plus header) leaves offset at the payload
                // start and length at the payload size.
                if (marker == 0xE1 && length >= 8
                        && readBytesAsInt(b, i + 2, 4, false) == 0x45786966
                        && readBytesAsInt(b, i + 6, 2, false) == 0) {
                    i += 8
                    offset = i
                    length -= 8
                    break
                }

                i += length
                length = 0
            }

            // Also reached when no segment matched, since length is reset to 0 after every skipped
            // segment.
            if (length <= 8) {
                return 0
            }

            var magicNumber = readBytesAsInt(b, offset, 4, false)
            val little: Boolean
            // The first four payload bytes fix the byte order for every later read.
            if (magicNumber == 0x49492A00) {
                little = true
            } else if (magicNumber == 0x4D4D002A) {
                little = false
            } else {
                Logger.error("Invalid byte order")
                return 0
            }

            // The 4-byte value at offset + 4 is where the entry table starts, and 2 is added to
            // step past its 2-byte entry count. Example: a value of 8 puts i at offset + 10, the
            // lowest allowed position.
            i = offset + readBytesAsInt(b, offset + 4, 4, little) + 2
            if (i < offset + 10 || i > offset + length) {
                Logger.error("Invalid offset")
                return 0
            }

            length -= i - offset
            offset = i

            var count = readBytesAsInt(b, offset - 2, 2, little)
            // Each entry is 12 bytes, with a 2-byte tag at its start and the value read 8 bytes
            // in. The loop stops when the entries or the payload run out.
            while (count-- > 0 && length >= 12) {
                val tag = readBytesAsInt(b, offset, 2, little)
                if (tag == 0x0112) {
                    val orientation = readBytesAsInt(b, offset + 8, 2, little)
                    // Only values 1, 3, 6 and 8 map to a rotation; any other value is logged and
                    // treated as 0.
                    when (orientation) {
                        1 -> return 0
                        3 -> return 180
                        6 -> return 90
                        8 -> return 270
                    }
                    Logger.info("Unsupported orientation = %d", orientation)
                    return 0
                }

                offset += 12
                length -= 12
            }

            return 0
        }

        /**
         * Builds an Int from bytes in big- or little-endian order. Little-endian starts at the
         * last byte and walks backward, so the same shift loop works for both. Example: bytes 12
         * 34 give 0x1234 big-endian and 0x3412 little-endian. A 4-byte value with its top bit set
         * comes out negative. There is no bounds check; an index out of range throws, which the
         * orientation getter turns into 0.
         */
        private fun readBytesAsInt(b: ByteArray, offset: Int, bytes: Int, littleEndian: Boolean): Int {
            var offset = offset
            var stepSign = 1

            if (littleEndian) {
                offset += bytes - 1
                stepSign = -1
            }

            var n = 0
            var count = bytes
            while (count-- > 0) {
                n = n shl 8
                val value = b[offset].toInt() and 0x000000FF
                n = n or value
                offset += stepSign
            }

            return n
        }
    }
}
