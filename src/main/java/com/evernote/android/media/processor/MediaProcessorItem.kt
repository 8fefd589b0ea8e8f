package com.evernote.android.media.processor

/**
 * A processed image: its id in the storage, the key of its source ([name], which every file of
 * the item starts with), the hash of the original bytes, the path that recognition found, whether
 * it is a screenshot, and what the user decided about it. Stored as JSON.
 */
data class MediaProcessorItem(
    val id: Int,
    val name: String,
    val hash: String,
    val path: String,
    val isScreenshot: Boolean,
    val decision: MediaProcessorDecision = MediaProcessorDecision.ACTIVE
) {
    /** Every item but [INVALID], the marker of an input that gave no image. */
    val isValid: Boolean
        get() = this != INVALID

    companion object {
        @JvmField
        val INVALID = MediaProcessorItem(-1, "", "", "", false)
    }
}
