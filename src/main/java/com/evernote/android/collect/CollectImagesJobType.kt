package com.evernote.android.collect

/**
 * What a collect run works on. The type travels as its ordinal in job extras, so the order stays.
 */
enum class CollectImagesJobType {
    /** Runs at once over the queued and the passed uris. */
    IMMEDIATELY,
    /** Queues the passed uris and processes all queued ones. */
    ONLY_PASSED_URIS,
    /** Processes the passed uris only. */
    ONLY_IMAGES_FROM_URIS,
    /** Queues the most recent images and processes all queued ones. */
    ONLY_RECENT_IMAGES,
}
