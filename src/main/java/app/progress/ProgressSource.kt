package app.progress

import java.io.IOException
import m.a0
import m.f_2
import m.k_2

internal class ProgressSource(
    private val owner: ProgressResponseBody,
    source: a0,
    delegate: a0
) : k_2(delegate) {
    private var bytesRead = 0L

    @Throws(IOException::class)
    override fun N(sink: f_2, byteCount: Long): Long {
        val read = super.N(sink, byteCount)
        // End of stream returns -1, which is not added, so the total stays the byte count.
        bytesRead += if (read == -1L) 0L else read
        owner.listeners?.let { listeners ->
            for (callback in listeners) {
                // A throwing listener is logged and skipped so the read and the remaining
                // listeners continue.
                kotlin.runCatching {
                    callback.onProgress(bytesRead, owner.responseBody.n(), read == -1L)
                }.onFailure { exception ->
                    exception.printStackTrace()
                }
            }
        }
        return read
    }
}
