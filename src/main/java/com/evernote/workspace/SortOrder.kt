package com.evernote.workspace

/**
 * Order of a workspace's notebooks and notes by their last update.
 */
enum class SortOrder {
    OLDEST_TO_NEWEST,
    NEWEST_TO_OLDEST
}
