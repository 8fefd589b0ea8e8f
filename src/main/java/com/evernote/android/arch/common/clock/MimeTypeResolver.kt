/*
 * Maps a file's extension to a MIME type through the platform's MimeTypeMap, falling back to
 * application/octet-stream when no type is found.
 */
package com.evernote.android.arch.common.clock

import android.webkit.MimeTypeMap
import java.io.File

object MimeTypeResolver : MimeTypeLookup {
    override fun getMimeType(file: File): String {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            ?: "application/octet-stream"
    }
}
