/*
 * Matches an item's files by name prefix and hash. removeIncomplete compares their count with the
 * number of UriSuffix values.
 */
package com.evernote.android.media.processor

import java.io.File
import java.io.FileFilter

internal class ItemNameHashFileFilter(
    private val item: MediaProcessorItem
) : FileFilter {
    override fun accept(pathname: File) =
        pathname.name.startsWith(item.name) && pathname.name.contains(item.hash)
}
