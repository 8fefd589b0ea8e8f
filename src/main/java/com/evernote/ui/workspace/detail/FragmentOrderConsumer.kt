/*
 * Stores each emitted sort order on the fragment's sortOrder property, replacing the previous
 * value every time.
 */
package com.evernote.ui.workspace.detail

import com.evernote.workspace.SortOrder
import io.reactivex.functions.Consumer

class FragmentOrderConsumer(
    private val fragment: WorkspaceDetailFragment
) : Consumer<SortOrder> {
    override fun accept(t: SortOrder) {
        fragment.sortOrder = t
    }
}
