package com.evernote.android.collect.image

import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.bitmap.cache.BitmapSource
import com.evernote.android.media.processor.MediaProcessorItem

/**
 * An image that Collect found: a media processor item and the mode it is shown in. Images don't
 * change; [edit] builds a changed copy that the repository keeps.
 */
class CollectImage internal constructor(
    private val repository: ImageCollector,
    val item: MediaProcessorItem,
    private val mode: CollectImageMode
) : BitmapSource<CollectCacheKey> {

    val id: Int
        get() = item.id

    fun getMode(): CollectImageMode = mode

    fun isScreenshot(): Boolean = item.isScreenshot

    /** The title that recognition found, or "" when none. */
    fun getTitle(): String = item.path

    /** The title for a note made from this image, null when recognition found none. */
    fun getLabel(): String? = item.path.takeIf { it.isNotBlank() }

    fun edit(): Builder = Builder(this)

    /** Reads the file of the key's mode; null once the file is gone. */
    override fun getBitmapHelper(key: CollectCacheKey): BitmapHelper? =
        repository.imageFile(item, key.mode)?.let { BitmapHelper.fromBytes(it.readBytes()) }

    override fun toString(): String = "CollectImage(id=$id, mode=$mode, decision=${item.decision})"

    /** A field of an image that an edit can change. */
    class Key<T> private constructor(val name: String) {
        override fun toString(): String = name

        companion object {
            @JvmField
            val MODE = Key<CollectImageMode>("mode")
        }
    }

    /** Collects changes to one image; [build] hands the changed image to the repository. */
    class Builder internal constructor(private val image: CollectImage) {
        private var mode = image.mode

        fun setMode(mode: CollectImageMode): Builder = apply { this.mode = mode }

        fun build(): CollectImage {
            if (mode == image.mode) return image
            return image.repository.replace(image, CollectImage(image.repository, image.item, mode), setOf(Key.MODE))
        }
    }
}
