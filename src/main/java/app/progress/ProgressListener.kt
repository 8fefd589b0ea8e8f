/*
 * Receives the bytes read so far, the total length, and whether the stream has ended.
 */
package app.progress

fun interface ProgressListener {
    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
