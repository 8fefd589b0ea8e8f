/*
 * Holds a note's sharing title, share time in milliseconds and URL; the shared empty value has
 * null fields and -1 time.
 */
package com.evernote.ui.helper

/**
 * Sharing data for a note; may be empty.
 */
data class NoteSharingProperties(
    val title: String?,
    val shareDateMs: Long,
    val url: String?
) {
    companion object {
        private val EMPTY = NoteSharingProperties(null, -1, null)
        @JvmStatic
        val empty: NoteSharingProperties
            get() = EMPTY
    }

    init {
        if (url != null) {
            url.isBlank()
        }
    }
}
