/*
 * Binds a compact space row that can switch into multi-select mode: each CoSpaceSummary is shown
 * in a SimplifiedViewHolder with its name, notebook and note counts and a relative update date.
 * The isSelectionMode flag decides whether the row shows its icon or a selector. Turning the flag
 * off clears selectedCount and selectedNames. Row clicks go to a SimplifiedItemClickListener built
 * with this binder, the item and the holder, and getSelectedNames copies the collected names into
 * an array.
 */
package com.evernote.ui.cooperation.itemview

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evernote.Evernote
import com.evernote.android.component.ComponentResolver
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.ui.cooperation.model.CoSpaceSummary
import com.obnevio.voicenote.R
import me.drakeet.multitype.ItemViewBinder

import java.text.SimpleDateFormat
import java.util.Locale

open class SimplifiedSpaceBinder : ItemViewBinder<Any, RecyclerView.ViewHolder>() {
    private val pluralsFormatter: PluralFormatter = ComponentResolver.instance.find(Evernote.getAppContext(), PluralsProvider::class.java).formatter
    var listener: SpaceSelectionListener? = null
    var isSelectionMode = false
        set(selectionMode) {
            field = selectionMode
            if (!selectionMode) {
                selectedCount = 0
                selectedNames.clear()
            }
        }
    /**
     * With JvmField no getter is generated, which avoids a JVM signature clash with the
     * getSelectedNames function below and exposes the list as a plain field.
     */
    @JvmField
    val selectedNames = ArrayList<String>()
    var selectedCount = 0

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, content: Any) {
        val h = viewHolder as SimplifiedViewHolder
        val item = content as CoSpaceSummary

        if (isSelectionMode) {
            h.iconView.visibility = View.GONE
            h.selectorView.visibility = View.VISIBLE
        } else {
            // Outside selection mode the item's selected flag is cleared on bind, so rows show
            // unselected when selection mode is entered again.
            item.selected = false
            h.iconView.visibility = View.VISIBLE
            h.selectorView.visibility = View.GONE
        }
        // Set on every bind because a recycled holder would otherwise keep the previous item's
        // selector state.
        h.selectorView.isSelected = item.selected

        h.itemView.setOnClickListener(SimplifiedItemClickListener(this, item, h))

        h.nameView.text = if (TextUtils.isEmpty(item.name)) "" else item.name
        h.descView.text = pluralsFormatter.format(R.string.co_space_info_desc, "M", item.notebook_count.toString(), "N", item.note_count.toString())
        // start of the day in UTC+8
        val dayBegin = item.update_time - (item.update_time + 28800000L) % 86400000L
        val delta = System.currentTimeMillis() - dayBegin
        // Under one day since dayBegin shows the time, under two days shows yesterday, and
        // anything older shows the yyyy/MM/dd date.
        if (delta < 86400000L) {
            val format = SimpleDateFormat("hh:mm", Locale.getDefault())
            val hour = item.update_time - dayBegin < 43200000L
            h.updateDateView.text =
                    if (hour)
                        h.itemView.context.getString(R.string.am, format.format(item.update_time))
                    else h.itemView.context.getString(R.string.pm, format.format(item.update_time))
        } else if (delta < 172800000L) {
            h.updateDateView.text = h.itemView.context.getString(R.string.co_space_update_yesterday)
        } else {
            val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            h.updateDateView.text = format.format(item.update_time)
        }
    }

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.cooperation_space_simplified_item, viewGroup, false)
        return SimplifiedViewHolder(view)
    }

    override fun getItemId(content: Any): Long {
        return (content as CoSpaceSummary).create_time
    }

    /**
     * Returns a copy, so the caller's array does not change when selectedNames changes later; an
     * empty list gives an empty array.
     */
    fun getSelectedNames(): Array<String> {
        val names = Array(selectedNames.size) { "" }
        for (i in 0 until selectedNames.size) {
            names[i] = selectedNames[i]
        }
        return names
    }

    class SimplifiedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var iconView: ImageView = view.findViewById(R.id.space_icon)!!
        var selectorView: ImageView = view.findViewById(R.id.selector_btn)!!
        var nameView: TextView = view.findViewById(R.id.space_name)!!
        var descView: TextView = view.findViewById(R.id.space_desc)!!
        var updateDateView: TextView = view.findViewById(R.id.update_date)!!
        /**
         * The selector starts unselected; onBindViewHolder overwrites this from the item on each
         * bind.
         */
        init {
            selectorView.setSelected(false)
        }
    }
}
