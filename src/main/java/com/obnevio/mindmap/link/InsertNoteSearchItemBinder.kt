/*
 * Binds NoteTitleBean rows of the note list: each row shows the note's title and, when tapped,
 * hands the bean to addNoteBlock, which the insert-link dialog uses to insert that note as a link.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.mindmap.bean.NoteTitleBean
import com.obnevio.voicenote.R

import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchItemBinder(val addNoteBlock: (NoteTitleBean) -> Unit) :
        ItemViewBinder<NoteTitleBean, InsertNoteSearchItemBinder.ItemHolder>() {
    override fun onBindViewHolder(holder: ItemHolder, item: NoteTitleBean) {
        holder.bindItem(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // Inflates with the parent's context rather than the supplied inflater, without attaching
        // to the parent.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_insert_note_search, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bindItem(item: NoteTitleBean) {
            containerView.findViewById<TextView>(R.id.tv_content)!!.text = item.title
            // The listener is set again on every bind, so a recycled row reports its current item.
            containerView.setOnClickListener {
                addNoteBlock(item)
            }
        }
    }
}
