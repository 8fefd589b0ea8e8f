/*
 * Adds a suffix check to the name-and-hash match, so getImageFile can pick a single file of an
 * item, such as its ORIGINAL or NEW file.
 */
package com.evernote.android.media.processor

import java.io.File
import java.io.FileFilter

internal class ItemTypeFileFilter(
    private val item: MediaProcessorItem,
    private val type: UriSuffix
) : FileFilter {

    override fun accept(pathname: File) =
        pathname.name.startsWith(item.name) && pathname.name.contains(item.hash) &&
            pathname.name.contains(type.suffix)
}
