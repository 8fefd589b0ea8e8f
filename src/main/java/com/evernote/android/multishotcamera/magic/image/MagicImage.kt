package com.evernote.android.multishotcamera.magic.image

import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.bitmap.cache.BitmapRequest
import com.evernote.android.bitmap.cache.BitmapSource
import java.io.File

/** One page that the multi-shot camera took, kept as an image file. */
class MagicImage(val id: Int, val file: File) : BitmapSource<MagicImage.CacheKey> {

    /** Null once the file is gone. */
    override fun getBitmapHelper(key: CacheKey): BitmapHelper? =
        if (file.isFile) BitmapHelper.fromBytes(file.readBytes()) else null

    /** The bitmap cache key of an image, by its id. */
    data class CacheKey(val id: Int) : BitmapRequest()
}
