package com.obnevio.discoveryinxiang.ui.item

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.voicenote.R

/**
 * Footer row of a paged list: while more pages are coming it shows the loading text and spinner,
 * after the last page the "no more" text.
 */
class NoteFeedsBtmDescHolder(view: View, @StringRes private val loadingRes: Int, @StringRes private val noMoreRes: Int) :
    RecyclerView.ViewHolder(view) {

    private val descText: TextView? = view.findViewById(R.id.tv_desc)
    private val loading: View? = view.findViewById(R.id.everhub_state_loading)

    fun bind(hasMore: Boolean) {
        descText?.setText(if (hasMore) loadingRes else noMoreRes)
        loading?.visibility = if (hasMore) View.VISIBLE else View.GONE
    }
}
