/*
 * Binds labels to single-choice rows whose checked state is asked of isChecked each time a row is
 * bound. Callers change their own state, then call notifyDataSetChanged to redraw the marks.
 */
package com.obnevio.supernote.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView

/** Rows of labels, each checked when [isChecked] says so; the font size and weight lists use it. */
internal class CheckedListAdapter(
    private val labels: List<String>,
    private val isChecked: (Int) -> Boolean
) : BaseAdapter() {
    override fun getCount(): Int = labels.size

    override fun getItem(position: Int): Any = labels[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView, which is a CheckedTextView inflated here. The check is set on every
        // bind, so recycled rows lose their old state.
        val row = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)) as CheckedTextView
        row.text = labels[position]
        row.isChecked = isChecked(position)
        return row
    }
}
