package com.evernote.workspace

/** The order in which a workspace's notebooks and notes are listed, by their update time. */
enum class SortOrder {
    OLDEST_TO_NEWEST,
    NEWEST_TO_OLDEST
}
