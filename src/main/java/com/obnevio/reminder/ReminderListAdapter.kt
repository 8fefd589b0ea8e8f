package com.obnevio.reminder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.NoteListHelper
import com.evernote.util.ReminderUtil
import com.obnevio.voicenote.R
import java.util.Date

/**
 * The rows of the reminder list, read from the loaded notes: a check box (done when column 21, the
 * done time, is set), the title (column 1) and the reminder date (column 20). Taps go to the
 * listener with the row's position.
 */
class ReminderListAdapter(private val context: Context, private val listener: ReminderItemListener) :
    RecyclerView.Adapter<ReminderViewHolder>() {

    private var notes: NoteListHelper? = null

    fun load(data: NoteListHelper) {
        notes = data
        notifyDataSetChanged()
    }

    override fun getItemCount() = notes?.count ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReminderViewHolder(LayoutInflater.from(context).inflate(R.layout.reminder_list_item, parent, false))

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        val data = notes ?: return
        holder.guid = data.getString(position, 0)
        holder.titleView!!.text = data.getString(position, 1)
        val date = data.getLong(position, 20)
        holder.dateView!!.text = if (date == 0L) "" else ReminderUtil.formatDueDate(context, Date(date))
        val done = data.getLong(position, 21) != 0L
        holder.checkBox!!.setImageResource(if (done) R.drawable.checkbox_on else R.drawable.checkbox_off)
        holder.checkBox!!.setOnClickListener { listener.onCheckChanged(it, holder.adapterPosition, !done) }
        holder.dateView!!.setOnClickListener { listener.onDateClick(it, holder.adapterPosition) }
        holder.itemView.setOnClickListener { listener.onNoteClick(holder.adapterPosition, it) }
    }
}
