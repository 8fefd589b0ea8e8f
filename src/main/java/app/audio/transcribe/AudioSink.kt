package app.audio.transcribe

import java.io.IOException
import java.io.RandomAccessFile

/**
 * The recording's file: the recorder's PCM buffers go into a WAV file (16-bit mono, at the
 * recorder's sample rate) whose header gets its sizes when the file is closed.
 */
object AudioSink {
    private const val HEADER_SIZE = 44
    private var file: RandomAccessFile? = null
    private var dataSize = 0L

    @Synchronized
    @Throws(IOException::class)
    fun open(path: String) {
        close()
        val out = RandomAccessFile(path, "rw")
        out.setLength(0)
        out.write(ByteArray(HEADER_SIZE))
        dataSize = 0
        file = out
    }

    /** Appends a buffer; without an open file it is dropped. */
    @Synchronized
    fun write(buffer: ByteArray) {
        val out = file ?: return
        out.write(buffer)
        dataSize += buffer.size
    }

    @Synchronized
    fun close() {
        val out = file ?: return
        file = null
        try {
            out.seek(0)
            out.write(header(dataSize, AudioRecordConfig().sampleRate))
        } finally {
            out.close()
        }
    }

    private fun header(dataSize: Long, sampleRate: Int): ByteArray {
        val channels = 1
        val bits = 16
        val byteRate = sampleRate * channels * bits / 8
        val h = java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        h.put("RIFF".toByteArray()).putInt((dataSize + HEADER_SIZE - 8).toInt()).put("WAVE".toByteArray())
        h.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(channels.toShort()).putInt(sampleRate)
        h.putInt(byteRate).putShort((channels * bits / 8).toShort()).putShort(bits.toShort())
        h.put("data".toByteArray()).putInt(dataSize.toInt())
        return h.array()
    }
}
