/*
 * Wraps a response body so that reading from it reports progress to the given listeners, while the
 * length and type come straight from the wrapped body.
 */
package app.progress

import android.net.Uri
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio

internal class ProgressResponseBody(
    private val uri: Uri,
    val responseBody: ResponseBody,
    val listeners: List<ProgressListener>?
) : ResponseBody() {
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * The source is built once and reused, so every caller shares one buffered source and one
     * running byte count.
     */
    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            val src = responseBody.source()
            val progress = ProgressSource(this, src, src)
            bufferedSource = Okio.buffer(progress)
        }
        return bufferedSource!!
    }
}
