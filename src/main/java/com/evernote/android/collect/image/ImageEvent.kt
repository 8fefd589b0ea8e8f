/*
 * Describes changes to the collect image list; every variant carries the whole list after the
 * change and overrides allImages in its own constructor, so the list takes part in data-class
 * equality and copy.
 */
package com.evernote.android.collect.image

sealed class ImageEvent(open val allImages: List<CollectImage>) {

    data class ImageDeleted(val image: CollectImage, val position: Int, override val allImages: List<CollectImage>) : ImageEvent(allImages)

    data class ImageAdded(val image: CollectImage, val position: Int, val undoDelete: Boolean, override val allImages: List<CollectImage>) : ImageEvent(allImages)

    data class ImageUpdated(val image: CollectImage,
        val position: Int,
        val changedFields: Set<CollectImage.Key<*>>,
        override val allImages: List<CollectImage>) : ImageEvent(allImages)

    data class ImagesChanged(override val allImages: List<CollectImage>) : ImageEvent(allImages)
}
