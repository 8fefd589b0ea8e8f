package ext.shared.util.image

import com.evernote.android.collect.image.CollectImage

/** Lookups in lists of collected images. */
object ImageListUtils {

    /** The image with [imageId], or null if the list holds none. */
    @JvmStatic
    fun findImage(images: List<CollectImage>, imageId: Int): CollectImage? = images.firstOrNull { it.id == imageId }
}
