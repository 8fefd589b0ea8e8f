package com.evernote.android.bitmap

/** Formats that an [EncodedImage] holds: compressed files, or raw ARGB_8888 pixels. */
enum class ImageFormat(val mimeType: String, val extension: String) {
    JPEG("image/jpeg", ".jpg"),
    PNG("image/png", ".png"),
    GIF("image/gif", ".gif"),
    WEBP("image/webp", ".webp"),
    RGBA("application/octet-stream", ".rgba"),
}
