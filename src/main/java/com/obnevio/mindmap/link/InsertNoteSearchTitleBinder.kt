/*
 * Binds the header row of the note list from the empty InsertNoteSearchTitleBean marker. The row
 * is inflated from its own layout, and each bind blanks the title and hides the subtitle.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.voicenote.R

import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchTitleBinder :
        ItemViewBinder<InsertNoteSearchTitleBean, InsertNoteSearchTitleBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: InsertNoteSearchTitleBean) {
        holder.bindItem(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.title_insert_note_search, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bindItem(titleBean: InsertNoteSearchTitleBean) {
            // The layout must contain tv_title, because the non-null assertion throws otherwise;
            // tv_sub_title may be absent.
            containerView.findViewById<TextView>(R.id.tv_title)!!.text = null
            containerView.findViewById<TextView>(R.id.tv_sub_title)?.apply {
                visibility = View.GONE
                if (visibility == View.VISIBLE) {
                    text = null
                }
            }
        }
    }
}
