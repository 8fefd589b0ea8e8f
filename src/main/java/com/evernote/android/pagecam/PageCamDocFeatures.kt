/*
 * Holds the DocFeatures values read from PageCam XML; EMPTY is what the parser keeps when that
 * element is absent.
 */
package com.evernote.android.pagecam

data class PageCamDocFeatures(
        val title: String?,
        private val titleConfidence: Int,
        val query: String?,
        val textType: TextType,
        private val resFormat: OutputFormat,
        val blankPage: Boolean
) {
    companion object {
        @JvmField
        val EMPTY = PageCamDocFeatures(null, 0, null, TextType.UNDEFINED, OutputFormat.INVALID, false)
    }
}
