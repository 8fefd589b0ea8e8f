/*
 * First step of each uri's chain: reads the uri's whole content into memory through the context's
 * content resolver.
 */
package com.evernote.android.media.processor

import android.net.Uri
import android.util.Log
import logging.core.Logger
import java.io.IOException
import java.util.concurrent.Callable

internal class UriBytesReader(
    private val processor: MediaProcessor,
    private val uri: Uri
) : Callable<ByteArray> {
    @Throws(IOException::class)
    override fun call(): ByteArray {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Process uri $uri")
        val stream = processor.context.contentResolver.openInputStream(uri)
        // A null stream fails with IllegalArgumentException, which the chain's error handler turns
        // into an invalid item.
        require(stream != null) { "Couldn't read uri $uri" }
        return stream.use { it.readBytes() }
    }
}
