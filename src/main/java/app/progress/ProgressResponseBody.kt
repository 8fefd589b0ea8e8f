package app.progress

import android.net.Uri
import l.f0
import l.w
import m.h_2
import m.u

internal class ProgressResponseBody(
    private val uri: Uri,
    val responseBody: f0,
    val listeners: List<ProgressListener>?
) : f0() {
    private var bufferedSource: h_2? = null

    override fun n(): Long = responseBody.n()

    override fun r(): w? = responseBody.r()

    /**
     * The wrapped source is built once and reused, so bytesRead keeps counting across calls.
     */
    override fun w(): h_2 {
        if (bufferedSource == null) {
            val src = responseBody.w()
            val progress = ProgressSource(this, src, src)
            bufferedSource = u(progress)
        }
        return bufferedSource!!
    }
}
