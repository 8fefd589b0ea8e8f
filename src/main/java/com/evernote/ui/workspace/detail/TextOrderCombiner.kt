/*
 * Combines the latest entered text and sort order into a Search event that is always created with
 * delaySearch false.
 */
package com.evernote.ui.workspace.detail

import com.evernote.workspace.SortOrder
import com.evernote.ui.workspace.detail.WorkspaceDetailEvent.Search
import io.reactivex.functions.BiFunction

object TextOrderCombiner :
    BiFunction<String, SortOrder, Search> {
    override fun apply(text: String, order: SortOrder) =
        Search(enteredText = text, order = order, delaySearch = false)
}
