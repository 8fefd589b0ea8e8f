package com.obnevio.clipper.bean

/**
 * A downloaded clip image: its source url, the file it was saved to, and its mime type if the
 * response gave one.
 */
data class ClipImageBean(val url: String, val filePath: String, val mimeType: String?)
