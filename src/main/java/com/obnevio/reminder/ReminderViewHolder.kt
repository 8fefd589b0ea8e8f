/*
 * Holds one reminder row's checkbox image, title and date views, looked up once per holder. It
 * also has a guid slot that starts null and is never assigned in this class.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.voicenote.R

class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkBox = itemView.findViewById<ImageView>(R.id.reminder_checkbox)
    val titleView = itemView.findViewById<TextView>(R.id.reminder_title)
    val dateView = itemView.findViewById<TextView>(R.id.reminder_date)

    var guid: String? = null
}
