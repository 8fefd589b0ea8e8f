package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.util.TabletDetector
import com.obnevio.clipper.bean.ClipImageBean
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Single-use source: each subscription downloads imageUrl once into filePath and emits one
 * ClipImageBean, or an error.
 */
internal class ClipImageDownloader(
    private val helper: ClipHttpHelper,
    private val filePath: String,
    private val imageUrl: String,
    private val referer: String?
): i.a.e0<ClipImageBean> {

    override fun subscribe(c: i.a.c0<ClipImageBean>) {
        // Bytes go to this side file first and are renamed to filePath only after a complete
        // write, so filePath never holds a partial download.
        val tmpFileName = "$filePath.tmp"
        try {
            val startTime = System.nanoTime()
            // Query parameters whose value is "webp" are dropped (when the config flag allows)
            // before the request is built.
            var rUrl = ClipHttpHelper.stripWebpParam(helper, imageUrl)
            val requestBuilder =  EInkGlHelper.newRequestBuilder(rUrl)
            if(TabletDetector.isTablet2() || TabletDetector.isTablet2()){
                requestBuilder.a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15")
            }else{
                requestBuilder.a("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1")
            }
            requestBuilder.a("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
            requestBuilder.a("accept-encoding", "gzip, deflate, br")
            requestBuilder.a("Cache-Control", "no-cache, no-store, max-age=0")
            // Together with no-cache, the placeholder validators keep any cache or server from
            // answering 304, which would carry no body to save.
            requestBuilder.a("If-None-Match", "x")
            requestBuilder.a("If-Modified-Since", "x")
            if (null != referer) {
                requestBuilder.a("Referer", referer)
            }

            val request = requestBuilder.b()
            val response = ClipHttpHelper.getHttpClient(helper).a(request).execute()
            // A non-success status ends with an error carrying the code; the finally block still
            // removes any side file.
            if (!response.E()) {
                c.onError(IOException("HTTP Response code: ${response.r()}"))
                return
            }

            val body = response.a()
            val fOld = File(tmpFileName)
            // The side file exists even when the body is null, so the rename below still produces
            // filePath, possibly empty.
            if (!fOld.exists()) {
                fOld.createNewFile()
            }

            var contentType: String? = null
            body?.use {
                val mediaType = body.r()
                if (mediaType != null){
                    // contentType stays null when the response declares no media type; it is still
                    // passed to the bean.
                    contentType = mediaType.f() + "/" + mediaType.e()
                }
                val isWebp = contentType?.endsWith("webp") ?: false
                val contentLength = body.n()
                FileOutputStream(tmpFileName).use { fosOld ->
                    var handled = false
                    // WebP bodies are decoded and re-encoded as PNG; when decoding or compressing
                    // fails, handled stays false and the raw bytes are copied instead.
                    if (isWebp) {
                        // The body stream is consumed by the decode attempt, so the raw-copy
                        // fallback after a failed conversion may write fewer bytes than were sent.
                        val stream = body.a()
                        val bitmap = BitmapFactory.decodeStream(stream)
                        val logTag = helper.P0()
                        val performCompressDone = bitmap?.compress(Bitmap.CompressFormat.PNG, 90 /* ignored for PNG*/, fosOld) ?: run {
                            if (Log.isLoggable(logTag, Log.INFO)) {
                                Log.i(logTag, "failed to convert webp to png")
                            }
                            false
                        }
                        if (performCompressDone) {
                            // Syncing to disk before the rename keeps a crash from leaving a
                            // renamed file with unwritten data.
                            fosOld.fd.sync()
                            // The reported type follows the bytes actually written, not the server
                            // header.
                            contentType = "image/png"
                            if (Log.isLoggable(logTag, Log.INFO)) {
                                Log.i(logTag, "convertWebp to png successfully, HTTP Response in ${(System.nanoTime() - startTime) / 1000000} ms, content-len = $contentLength")
                            }
                            handled = true
                        }
                    }
                    if (!handled) {
                        val outputStream = m.p_2.g(fosOld)
                        val writer = m.t(outputStream)
                        val source = body.w()
                        val totalLen = writer.C(source)
                        writer.flush()
                        fosOld.fd.sync()
                        writer.close()
                        val logTag = helper.P0()
                        if (Log.isLoggable(logTag, Log.INFO)) {
                            Log.i(logTag, "HTTP Response in ${(System.nanoTime() - startTime) / 1000000} ms, totalLen=$totalLen, content-len = $contentLength")
                        }
                    }
                }
            }

            // download done, rename temp file to formal file
            val fNew = File(filePath)
            // The rename result is not checked; success is reported even if filePath was not
            // replaced.
            fOld.renameTo(fNew)
            c.onSuccess(ClipImageBean(imageUrl, filePath, contentType))
        } catch (e: Exception) {
            c.onError(e)
        } finally {
            // Runs on every path; after a successful rename the side file no longer exists and
            // nothing is removed.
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
                val logTag = helper.P0()
                if (Log.isLoggable(logTag, Log.ERROR)) {
                    Log.e(logTag, "download:handler error deleting failed file, reason: ${e}")
                }
            }
        }
    }
}
