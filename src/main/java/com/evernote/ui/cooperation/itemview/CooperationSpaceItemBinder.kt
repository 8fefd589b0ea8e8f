/*
 * Binds a cooperation space row: each CoSpaceInfo item is shown through a SpaceViewHolder with its
 * name, member count, creator, notebook and note counts, last updater and a relative date. The
 * shared mode field is set with setMode before items are bound. It switches every row between
 * showing the update time with its updater and showing the creation time without one. Dates are
 * grouped by start of day in UTC+8: a 12-hour time for the same day, a yesterday label, or a full
 * date.
 */
package com.evernote.ui.cooperation.itemview

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.cooperation.model.CoSpaceInfo
import com.obnevio.voicenote.R
import me.drakeet.multitype.ItemViewBinder

import java.text.SimpleDateFormat
import java.util.Locale

open class CooperationSpaceItemBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    /**
     * Looked up once per binder from the application context, so it does not depend on any view's
     * context.
     */
    private val pluralsFormatter: PluralFormatter = ComponentResolver.instance.find(Evernote.getAppContext(), PluralsProvider::class.java).formatter
    /**
     * Only the value 1 is tested: it selects create_time and hides the updater line, while any
     * other value keeps update_time and shows the updater.
     */
    private var mode: Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, content: Any) {
        val h = holder as SpaceViewHolder
        val item = content as CoSpaceInfo
        // A new click listener is set on every bind because the holder is recycled across items.
        h.itemView.setOnClickListener(SpaceDetailClickListener(this, item))
        h.nameView.text = if (TextUtils.isEmpty(item.name)) "" else item.name
        h.memberDescView.text = item.user_count.toString()

        // With no owner name the creator line is set to GONE, so the layout leaves no empty gap.
        if (!TextUtils.isEmpty(item.ownerName)) {
            h.createdByView.visibility = View.VISIBLE
            h.createdByView.invalidate()

            val text = h.itemView.context.getString(R.string.co_space_creator_desc, item.ownerName)
            LOG.debug(text, null)
            h.createdByView.text = text
        } else {
            h.createdByView.visibility = View.GONE
        }

        // The plural string takes the notebook count under key M and the note count under key N.
        h.descView.text = pluralsFormatter.format(R.string.co_space_info_desc, "M", item.notebook_count.toString(), "N", item.note_count.toString())
        if (!TextUtils.isEmpty(item.updateUserName) && mode != 1) {
            h.updatedByView.visibility = View.VISIBLE
            h.updatedByView.text = h.itemView.context.getString(R.string.co_space_latest_updater, item.updateUserName)
        } else {
            h.updatedByView.visibility = View.GONE
        }
        val updateTime = if (mode == 1) item.create_time else item.update_time
        // start of the day in UTC+8
        val day = updateTime - (updateTime + 28800000L) % 86400000L
        val delta = System.currentTimeMillis() - day
        if (delta < 86400000L) {
            val format = SimpleDateFormat("hh:mm", Locale.getDefault())
            // Less than 12 hours past that midnight counts as morning: in the example 42400000 <
            // 43200000, so the am string wraps the hh:mm text.
            val hour = updateTime - day < 43200000L
            h.updateDateView.text =
                    if (hour)
                        h.itemView.context.getString(R.string.am, format.format(updateTime))
                    else h.itemView.context.getString(R.string.pm, format.format(updateTime))
        } else if (delta < 172800000L) {
            h.updateDateView.text = h.itemView.context.getString(R.string.co_space_update_yesterday)
        } else {
            val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            h.updateDateView.text = format.format(updateTime)
        }
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup): RecyclerView.ViewHolder {
        return SpaceViewHolder(
                LayoutInflater.from(viewGroup.context).inflate(
                        R.layout.cooperation_space_item,
                        viewGroup, false))
    }

    /**
     * The creation time serves as the item id reported to the adapter.
     */
    override fun getItemId(content: Any): Long {
        return (content as CoSpaceInfo).create_time
    }

    fun setMode(mode: Int) {
        this.mode = mode
    }

    class SpaceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var nameView: TextView = view.findViewById(R.id.space_name)!!
        var memberDescView: TextView = view.findViewById(R.id.member_desc)!!
        var createdByView: TextView = view.findViewById(R.id.created_by_whom)!!
        var descView: TextView = view.findViewById(R.id.space_desc)!!
        var updatedByView: TextView = view.findViewById(R.id.updated_by_whom)!!
        var updateDateView: TextView = view.findViewById(R.id.update_date)!!
    }

    companion object {
        protected val LOG = TaggedLogger.forClass(CooperationSpaceItemBinder::class.java)
    }
}
