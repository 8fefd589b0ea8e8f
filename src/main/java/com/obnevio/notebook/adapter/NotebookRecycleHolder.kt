/*
 * Holds the title TextView of a notebook row, looked up once when the holder is created.
 */
package com.obnevio.notebook.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.voicenote.R

class NotebookRecycleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val titleView: TextView = itemView.findViewById(R.id.item_notebook_title)!!

}
