package com.obnevio.share.dialog

/**
 * What the note share helper needs from the share dialog it works for: the note, the text to
 * share, and the share state it resets and refreshes while a share request runs.
 */
interface ShareDialogApi {
    val noteGuid: String

    val isPublishable: Boolean

    val shareText: String

    /** Whether the dialog can still share (it may have closed while a request ran). */
    fun isShareable(): Boolean?

    fun resetShare()

    fun refreshShare()
}
