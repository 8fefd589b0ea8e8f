package com.evernote.android.multishotcamera.magic.image

import android.content.Context
import android.net.Uri
import java.io.File

/** Where the multi-shot camera keeps its files: one folder in the app's cache. */
class MagicImageFileHelper {

    /** The PDF that the pages are joined into. */
    fun getPdfFile(context: Context): File = File(getFolder(context), "document.pdf")

    companion object {
        @JvmStatic
        fun getFolder(context: Context): File = File(context.cacheDir, "magic")

        /** True for a file uri inside the camera's folder. */
        @JvmStatic
        fun isMagicUri(context: Context, uri: Uri?): Boolean {
            val path = if (uri?.scheme == "file") uri.path else null
            return path != null && File(path).canonicalPath.startsWith(getFolder(context).canonicalPath + File.separator)
        }
    }
}
