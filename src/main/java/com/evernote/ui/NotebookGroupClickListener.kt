/*
 * Click listener for a notebook group row. Each click flips the expanded state of the group's view
 * holder.
 */
package com.evernote.ui

import android.view.View

/**
 * 组布局点击
 */
internal class NotebookGroupClickListener(
        adapter: NotebookPickerAdapter,
        private val notebooks: ExpandableNotebooks,
        position: Int,
        private val viewHolder: NotebookGroupViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        viewHolder.toggleExpanded()
    }
}
