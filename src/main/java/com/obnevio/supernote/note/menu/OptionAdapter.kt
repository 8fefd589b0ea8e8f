/*
 * Turns a list of MenuOption entries into one-line text rows for the option dialog. The options
 * are copied into a private list at construction, so later changes to the caller's list are not
 * shown. Each row shows the option's title, or its title resource when the title is null or empty.
 * The text colour comes from the option's enabled and primary flags.
 */
package com.obnevio.supernote.note.menu

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.voicenote.R

class OptionAdapter(private val context: Context?, options: List<MenuOption>) : BaseAdapter() {

    private val options = arrayListOf<MenuOption>()

    init {
        this.options.addAll(options)
    }

    override fun getCount(): Int {
        return options.size
    }

    override fun getItemId(position: Int): Long {
        // Every item reports the id -1, so rows can only be told apart by position.
        return -1
    }

    override fun getItem(position: Int): Any? {
        return when {
            // A position outside the list returns null instead of throwing.
            position < 0 || position >= options.size -> {
                null
            }
            else -> {
                options[position]
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused. Otherwise a new row is inflated with no parent.
        val view = convertView ?: View.inflate(context, R.layout.simple_list_item_1, null)
        // A row that is not a TextView, or a position outside the list, is returned unchanged.
        if (view is TextView && position in options.indices) {
            with(options[position]) {
                if (title.isNullOrEmpty()) {
                    view.setText(titleRes)
                } else {
                    view.text = title
                }

                context?.let {
                    // green_primary is used only when an option is both enabled and primary, and a
                    // disabled option gets the third colour. With a null context the colour is
                    // left as it was.
                    view.setTextColor(ContextCompat.getColor(it, when {
                        enabled && primary -> R.color.green_primary
                        enabled -> R.color.yxcommon_day_ff000000_1
                        else -> R.color.yxcommon_day_33000000_1
                    }))
                }

                view.isClickable = !enabled
            }
        }

        return view
    }
}
