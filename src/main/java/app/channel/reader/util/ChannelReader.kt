package app.channel.reader.util

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the distribution channel that the release build writes into the installed APK: a JSON
 * object `{"channel": ...}` kept under its own id in the APK signing block, which lies just before
 * the central directory.
 */
object ChannelReader {

    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val EOCD_SIGNATURE = 0x06054b50
    private const val EOCD_MIN_SIZE = 22
    private const val SIGNING_BLOCK_MAGIC = "APK Sig Block 42"

    /** The channel of this install, or [defaultChannel] when the APK carries none. */
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String {
        val apkPath = context.applicationInfo?.sourceDir ?: return defaultChannel
        return try {
            val json = readChannelBlock(File(apkPath)) ?: return defaultChannel
            JSONObject(json).optString("channel").takeUnless { it.isEmpty() } ?: defaultChannel
        } catch (e: Exception) {
            defaultChannel
        }
    }

    /** The text of the channel entry in the APK signing block, or null when there is none. */
    @JvmStatic
    fun readChannelBlock(apk: File): String? {
        RandomAccessFile(apk, "r").use { file ->
            val cdOffset = findCentralDirectoryOffset(file) ?: return null
            if (cdOffset < 32) return null
            // The block ends with its size (8 bytes) and the 16-byte magic, right before the
            // central directory.
            val footer = read(file, cdOffset - 24, 24)
            val magic = String(footer.array(), 8, 16, Charsets.US_ASCII)
            if (magic != SIGNING_BLOCK_MAGIC) return null
            val blockSize = footer.getLong(0)
            val blockStart = cdOffset - blockSize - 8
            if (blockSize < 24 || blockStart < 0) return null
            // ID-value pairs: an 8-byte length, then a 4-byte id and length - 4 bytes of value.
            val pairs = read(file, blockStart + 8, (blockSize - 24).toInt())
            while (pairs.remaining() >= 12) {
                val length = pairs.long
                if (length < 4 || length > pairs.remaining()) return null
                val id = pairs.int
                val valueLength = (length - 4).toInt()
                if (id == CHANNEL_BLOCK_ID) {
                    val value = ByteArray(valueLength)
                    pairs.get(value)
                    return String(value, Charsets.UTF_8)
                }
                pairs.position(pairs.position() + valueLength)
            }
            return null
        }
    }

    // Finds the end-of-central-directory record, which may be followed by a comment of up to
    // 65535 bytes, and returns the central directory's offset that it holds.
    private fun findCentralDirectoryOffset(file: RandomAccessFile): Long? {
        val length = file.length()
        if (length < EOCD_MIN_SIZE) return null
        val searchSize = minOf(length, (EOCD_MIN_SIZE + 0xFFFF).toLong()).toInt()
        val tail = read(file, length - searchSize, searchSize)
        for (pos in searchSize - EOCD_MIN_SIZE downTo 0) {
            if (tail.getInt(pos) == EOCD_SIGNATURE) {
                val commentLength = tail.getShort(pos + 20).toInt() and 0xFFFF
                if (pos + EOCD_MIN_SIZE + commentLength == searchSize) {
                    return tail.getInt(pos + 16).toLong() and 0xFFFFFFFFL
                }
            }
        }
        return null
    }

    private fun read(file: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        file.seek(offset)
        file.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
