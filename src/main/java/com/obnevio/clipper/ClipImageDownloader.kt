/*
 * Fetches one image with the shared client, writes it to filePath plus ".tmp" and renames that to
 * filePath, then emits a ClipImageBean with the URL, path and content type. A WebP body is decoded
 * and re-encoded as PNG. When that fails, or the body is not WebP, the bytes are copied unchanged.
 * A non-2xx status or any exception goes to onError, and the finally block deletes any temp file
 * still left.
 */
package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.evernote.util.TabletDetector
import com.obnevio.clipper.bean.ClipImageBean
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Request

internal class ClipImageDownloader(
    private val helper: ClipHttpHelper,
    private val filePath: String,
    private val imageUrl: String,
    private val referer: String?
): io.reactivex.SingleOnSubscribe<ClipImageBean> {

    override fun subscribe(c: io.reactivex.SingleEmitter<ClipImageBean>) {
        // For example, /x/a.jpg downloads into /x/a.jpg.tmp, so a partial body never sits at
        // filePath.
        val tmpFileName = "$filePath.tmp"
        try {
            val startTime = System.nanoTime()
            var rUrl = ClipHttpHelper.stripWebpParam(helper, imageUrl)
            val requestBuilder =  Request.Builder().url(rUrl)
            // On a tablet the request claims a desktop Safari agent; otherwise it claims an iPhone
            // one.
            if(TabletDetector.isTablet2() || TabletDetector.isTablet2()){
                requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15")
            }else{
                requestBuilder.addHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1")
            }
            requestBuilder.addHeader("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
            requestBuilder.addHeader("accept-encoding", "gzip, deflate, br")
            requestBuilder.addHeader("Cache-Control", "no-cache, no-store, max-age=0")
            // These validators should match no cached copy, which together with no-cache asks for
            // a full body. isSuccessful covers only 200 to 299, so a 304 would be reported as an
            // error.
            requestBuilder.addHeader("If-None-Match", "x")
            requestBuilder.addHeader("If-Modified-Since", "x")
            if (null != referer) {
                requestBuilder.addHeader("Referer", referer)
            }

            val request = requestBuilder.build()
            val response = ClipHttpHelper.getHttpClient(helper).newCall(request).execute()
            if (!response.isSuccessful) {
                response.close()
                // For example, a 404 is emitted as "HTTP Response code: 404". The return still
                // runs the finally cleanup.
                c.onError(IOException("HTTP Response code: ${response.code()}"))
                return
            }

            val body = response.body()
            val fOld = File(tmpFileName)
            if (!fOld.exists()) {
                fOld.createNewFile()
            }

            var contentType: String? = null
            body?.use {
                val mediaType = body.contentType()
                if (mediaType != null){
                    // Only type and subtype are kept, so "image/webp; q=1" becomes "image/webp".
                    // With no media type, contentType stays null and isWebp is false.
                    contentType = mediaType.type() + "/" + mediaType.subtype()
                }
                val isWebp = contentType?.endsWith("webp") ?: false
                // This is -1 when the server sends no length, and it is used only in the log
                // lines.
                val contentLength = body.contentLength()
                FileOutputStream(tmpFileName).use { fosOld ->
                    var handled = false
                    var webpBytes: ByteArray? = null
                    if (isWebp) {
                        // The body is read into memory before decoding, so the raw-copy fallback
                        // after a failed conversion can still write every byte that was sent.
                        webpBytes = body.bytes()
                        val bitmap = BitmapFactory.decodeByteArray(webpBytes, 0, webpBytes.size)
                        val logTag = helper.loggerTag
                        // A null bitmap, meaning the bytes could not be decoded, counts the same
                        // as compress returning false.
                        val performCompressDone = bitmap?.compress(Bitmap.CompressFormat.PNG, 90 /* ignored for PNG*/, fosOld) ?: run {
                            if (Log.isLoggable(logTag, Log.INFO)) {
                                Log.i(logTag, "failed to convert webp to png")
                            }
                            false
                        }
                        if (performCompressDone) {
                            // The data is synced to disk before the later rename publishes the
                            // file.
                            fosOld.fd.sync()
                            // The bean reports the converted format, not the one the server sent.
                            contentType = "image/png"
                            if (Log.isLoggable(logTag, Log.INFO)) {
                                Log.i(logTag, "convertWebp to png successfully, HTTP Response in ${(System.nanoTime() - startTime) / 1000000} ms, content-len = $contentLength")
                            }
                            handled = true
                        }
                    }
                    if (!handled) {
                        val outputStream = okio.Okio.sink(fosOld)
                        val writer = okio.Okio.buffer(outputStream)
                        // After a WebP read, the body source is already consumed, so the copy uses
                        // the in-memory bytes. truncate(0) discards any partial PNG and also moves
                        // the channel position back to 0.
                        val source = webpBytes?.let { fosOld.channel.truncate(0); okio.Buffer().write(it) } ?: body.source()
                        val totalLen = writer.writeAll(source)
                        writer.flush()
                        fosOld.fd.sync()
                        writer.close()
                        val logTag = helper.loggerTag
                        if (Log.isLoggable(logTag, Log.INFO)) {
                            Log.i(logTag, "HTTP Response in ${(System.nanoTime() - startTime) / 1000000} ms, totalLen=$totalLen, content-len = $contentLength")
                        }
                    }
                }
            }

            // download done, rename temp file to formal file
            val fNew = File(filePath)
            // On success the temp file no longer exists, so the finally block finds nothing to
            // delete.
            fOld.renameTo(fNew)
            c.onSuccess(ClipImageBean(imageUrl, filePath, contentType))
        } catch (e: Exception) {
            c.onError(e)
        } finally {
            // The temp file survives only when the download failed or the rename did not happen.
            // It is renamed to a time-stamped name and then deleted.
            try {
                File(tmpFileName).also {
                    if (it.exists()) {
                        // 1. gen file name with the current time to avoid file conflict
                        val tmpFileNew = File("${tmpFileName}_${System.currentTimeMillis()}")
                        // 2. rename the failed download file
                        it.renameTo(tmpFileNew)
                        // 3. delete the file
                        tmpFileNew.delete()
                    }
                }
            } catch (e: Exception) {
                // Cleanup failures are only logged, because the emitter has already received its
                // result.
                val logTag = helper.loggerTag
                if (Log.isLoggable(logTag, Log.ERROR)) {
                    Log.e(logTag, "download:handler error deleting failed file, reason: ${e}")
                }
            }
        }
    }
}
