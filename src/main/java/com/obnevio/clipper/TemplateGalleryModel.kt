package com.obnevio.clipper

/**
 * Told by [RemoteStyleSheetInliner] once the page's remote style sheets are inlined; error is true
 * when a fetch or the injecting script failed.
 */
interface TemplateGalleryModel {
    fun onRemoteStyleSheetsProcessed(error: Boolean)
}
