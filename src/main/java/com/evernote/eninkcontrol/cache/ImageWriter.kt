/*
 * Receives rendered page images from the page request queue and writes each one to its page's
 * cache file, after recording on the cached page whether the image is PNG or JPEG and whether it
 * is blank.
 */
package com.evernote.eninkcontrol.cache

import com.evernote.eninkcontrol.util.StreamUtil
import logging.core.Logger as Logger2
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ImageWriter(private val cache: ImageCache) : PageRequestQueue.RenderCallback {

    override fun saveImage(notebookId: Long, padId: String, png: Boolean, blank: Boolean, stream: InputStream) {
        // If the notebook or page is not cached, the call returns without reading the stream.
        cache.findNotebook(notebookId)?.findPage(padId)?.run {
            mime = if (png) "image/png" else "image/jpeg"
            isBlank = blank
            cache.pageFile(notebookId, padId).run {
                try {
                    BufferedOutputStream(FileOutputStream(this), 16384).use {
                        StreamUtil.copyStream(stream, it, -1, ByteArray(2048))
                    }
                } catch (e: IOException) {
                    // Write errors are logged and swallowed, so the mime and blank flags set above
                    // stay even when the file is incomplete.
                    Logger2.log(2, null, e, null)
                }
            }
        }
    }

}
