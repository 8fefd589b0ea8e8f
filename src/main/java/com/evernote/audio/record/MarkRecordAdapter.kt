package com.evernote.audio.record

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.DurationFormat
import com.evernote.audio.record.bean.RecordMark

/** The recorder's list of marks: one row a mark, its time in the recording and its text. */
class MarkRecordAdapter : RecyclerView.Adapter<MarkRecordAdapter.Holder>() {
    private val items = ArrayList<RecordMark>()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /** The marks themselves: the recorder changes them in place. */
    fun getItems(): MutableList<RecordMark> = items

    fun addItem(mark: RecordMark) {
        items.add(mark)
        notifyItemInserted(items.size - 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = TextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val mark = items[position]
        holder.text.text = DurationFormat.WITH_HOURS.getTimeString(mark.time.toLong()) + "  " + mark.text
    }

    override fun getItemCount(): Int = items.size
}
