/*
 * Shows a note's version history as a header row, one row per NoteVersion, and a footer row. The
 * caller sets the footer text to load-more, loading or load-over. With no versions, the second row
 * becomes an empty-state row that shows a network error or an empty message. The view type numbers
 * 0 to 3 choose both the holder built in onCreateViewHolder and the binding in onBindViewHolder,
 * so the two must stay in step.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.note.bean.NoteVersion
import com.obnevio.voicenote.R
import com.google.gson.Gson
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.evernote.ui.note.PortraitDrawingOrder
import com.evernote.ui.note.RtePortraitLayoutManager
import logging.core.Logger
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Callers replace or change this list directly, and the adapter does not notify itself. The
     * caller must call the notify methods after any change.
     */
    var versions: MutableList<NoteVersion> = mutableListOf()
    var itemClickListener: ItemClickListener? = null
    /**
     * Starts as the load-more text; only the three show methods change it.
     */
    private var footerText: String = context.resources.getString(R.string.note_history_load_more)

    private fun getString(resId: Int): String {
        return context.resources.getString(resId)
    }

    override fun getItemCount(): Int {
        // The count is always the number of versions plus two. With 3 versions it is 5: header at
        // 0, versions at 1 to 3, footer at 4. With none it is 2: header at 0 and the empty row at
        // 1.
        return versions.count() + 2
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> 0
            // With no versions, position 1 is also itemCount - 1. This check must come before the
            // footer check, or the empty row would never appear.
            position == 1 && itemCount == 2 -> 2
            position == itemCount - 1 -> 3
            else -> 1
        }
    }

    fun showLoadOver() {
        footerText = getString(R.string.note_history_load_over)
        // The footer is always the last position, so only that row is bound again.
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadMore() {
        footerText = getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    fun showLoading() {
        footerText = getString(R.string.note_history_loading)
        notifyItemChanged(itemCount - 1)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                holder as ViewHeaderHolder
                // The header is hidden when there are no versions to list.
                if (itemCount == 2) {
                    holder.header.visibility = View.GONE
                } else {
                    holder.header.visibility = View.VISIBLE
                }
            }

            2 -> {
                // The choice is made at bind time, so a change in connectivity shows only after
                // the row is bound again.
                if (DeviceHelper.isNetworkUnavailable(context)) {
                    (holder as ViewEmptyHolder).message.text = context.getString(R.string.note_history_list_network_error)
                } else {
                    (holder as ViewEmptyHolder).message.text = context.getString(R.string.note_history_load_empty)
                }
            }

            3 -> {
                holder as ViewFooterHolder
                holder.footer.text = footerText
            }

            else -> {
                holder as ViewItemHolder
                // Positions are shifted by one for the header, so position 1 maps to versions[0].
                val index = position - 1
                val version = versions[index]
                val userInfos = version.userInfos
                if (userInfos.isNullOrEmpty()) {
                    holder.portraitList.visibility = View.GONE
                } else {
                    holder.portraitList.visibility = View.VISIBLE
                    // Each bind gives the portrait list a new layout manager and adapter. A
                    // recycled holder therefore never keeps the previous version's users.
                    val layoutManager = RtePortraitLayoutManager(context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    holder.portraitList.layoutManager = layoutManager
                    val adapter = ItemHistoryPortraitAdapter(context)
                    holder.portraitList.setChildDrawingOrderCallback(PortraitDrawingOrder)
                    adapter.userInfos = userInfos
                    holder.portraitList.adapter = adapter
                }
                holder.title.text = dateFormat.format(version.ts)
                // versions[0] is labelled as the latest version, so the list is expected newest
                // first.
                if (index == 0) {
                    holder.newest.text = getString(R.string.note_history_latest_version)
                    holder.newest.visibility = View.VISIBLE
                } else {
                    holder.newest.visibility = View.GONE
                }
                // desc holds JSON that is parsed into NoteVersion.Desc; its ts is shown as the
                // "recover from" time. A parse failure is only logged at level 6.
                if (version.desc != null) {
                    holder.desc.visibility = View.VISIBLE
                    try {
                        val desc = Gson()
                            .fromJson(version.desc, NoteVersion.Desc::class.java)
                        holder.desc.text = "${getString(R.string.note_history_recover_from)} ${dateFormat.format(desc.ts)}"
                    } catch (e: Exception) {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "###### HistoryListAdapter e : $e")
                        }
                    }
                } else {
                    holder.desc.visibility = View.GONE
                }
                holder.itemView.apply {
                    // The listener gets the adapter position, which includes the header offset. To
                    // index versions it must subtract one.
                    onClick {
                        itemClickListener?.onItemClick(position)
                    }
                }
            }
        }
    }

    /**
     * The type numbers match getItemViewType; type 1, or any other value, inflates a version row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                ViewHeaderHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false)
                )
            }

            2 -> {
                ViewEmptyHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false))
            }

            3 -> {
                ViewFooterHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_version_history_footer, parent, false)
                )
            }
            else -> {
                ViewItemHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false)
                )
            }
        }
    }

    class ViewItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.itemHistoryTitle)!!
        val newest: TextView = itemView.findViewById(R.id.itemHistoryNewest)!!
        val desc: TextView = itemView.findViewById(R.id.itemHistoryDesc)!!
        val portraitList: RecyclerView = itemView.findViewById(R.id.itemHistoryRv)!!
    }

    class ViewEmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.ivEmpty)!!
        val message: TextView = itemView.findViewById(R.id.tvEmpty)!!
    }

    class ViewFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footer: TextView = itemView.findViewById(R.id.footer)!!
    }

    class ViewHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val header: LinearLayout = itemView.findViewById(R.id.versionHistoryHeader)!!
    }

    /**
     * onItemClick gets the adapter position captured when the row was bound.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }
}
