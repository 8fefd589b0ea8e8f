/*
 * Binds a dismissible banner row in a multitype RecyclerView list. onCreateViewHolder inflates the
 * banner layout into an ItemHolder, and onBindViewHolder casts the item to C2tSingleTextBean and
 * hands it to that holder's bind. bind fills the content text from the bean and wires the close
 * icon and the detail text to the optional BannerListener.
 */
package com.evernote.ui.cooperation.itemview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.c2t.C2tViewHelper
import com.obnevio.c2t.bean.C2tSingleTextBean
import com.obnevio.voicenote.R
import me.drakeet.multitype.ItemViewBinder

/**
 * The listener may be null; the click handlers still run but then report nothing.
 */
class CooperationSpaceBannerBinder(val listener: BannerListener?) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    interface BannerListener {
        fun onCloseClick()
        fun onLinkClick(url: String)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.cooperation_space_banner_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        (holder as ItemHolder).bind(item as C2tSingleTextBean)
    }

    /**
     * Inner so that bind can reach the outer binder's listener.
     */
    inner class ItemHolder(private val containerView: View) : RecyclerView.ViewHolder(containerView) {

        fun bind(tips: C2tSingleTextBean?) {
            containerView.findViewById<ImageView>(R.id.iv_banner_close)!!.setOnClickListener { listener?.onCloseClick() }
            containerView.findViewById<TextView>(R.id.tv_banner_content)!!.run {
                text = C2tViewHelper.getDisplayText(tips)
            }

            containerView.findViewById<TextView>(R.id.tv_banner_detail)!!.run {

                setOnClickListener {
                    tips?.let {
                        // A null bean, or a null, empty or blank url, makes the detail click do
                        // nothing, so onLinkClick only receives a non-blank string.
                        if (!tips.url.isNullOrBlank()) {
                            listener?.onLinkClick(tips.url)
                        }
                    }
                }

            }
        }

    }
}
