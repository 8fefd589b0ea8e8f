/*
 * A header row holder that looks up its divider and title once. Construction fails if either id is
 * missing from the layout.
 */
package com.evernote.ui

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.voicenote.R

class HeaderGroupViewHolder(itemView: View) : GroupViewHolder(itemView) {

    val topDivider: View = itemView.findViewById<View>(R.id.header_title_top_divider)!!
    val titleView: TextView = itemView.findViewById<TextView>(R.id.header_title)!!
}
