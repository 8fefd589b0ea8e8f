package com.evernote.android.media.processor

/** What became of a processed image: still offered to the user, or saved by them. */
enum class MediaProcessorDecision {
    ACTIVE, SAVED
}
