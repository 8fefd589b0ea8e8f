/*
 * Forwards each read to a delegate source and, after every read, tells the owner's listeners the
 * running byte total and whether the stream has ended.
 */
package app.progress

import java.io.IOException
import okio.Buffer
import okio.ForwardingSource
import okio.Source

internal class ProgressSource(
    private val owner: ProgressResponseBody,
    source: Source,
    delegate: Source
) : ForwardingSource(delegate) {
    private var bytesRead = 0L

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        // End of stream returns -1, which adds nothing, so reads of 8192 and then -1 leave the
        // total at 8192.
        bytesRead += if (read == -1L) 0L else read
        owner.listeners?.let { listeners ->
            for (callback in listeners) {
                // A listener that throws is logged and skipped, so the other listeners and the
                // read still go on.
                kotlin.runCatching {
                    callback.onProgress(bytesRead, owner.responseBody.contentLength(), read == -1L)
                }.onFailure { exception ->
                    exception.printStackTrace()
                }
            }
        }
        return read
    }
}
