/*
 * RecyclerView adapter for the home menu skittles that reorders items for a 2-row horizontal grid,
 * sizes each cell to a quarter of the menu width, and publishes clicks. The items setter does the
 * reordering and refresh, and onCreateViewHolder applies the current width. onBindViewHolder fills
 * title and icon and routes taps into one subject, which MainMenu hands out through getItemClicks.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.voicenote.R
import com.evernote.Evernote
import com.evernote.ui.skittles.QuickNoteSkittle
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.math.min

class MainTabMenuAdapter(private var menuWidth: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

    /**
     * One subject lives for the adapter's lifetime; each emission carries the tapped item view and
     * its skittle.
     */
    private val clickSubject = PublishSubject.create<Pair<View, QuickNoteSkittle?>>()

    fun getClickSubjectField(): PublishSubject<Pair<View, QuickNoteSkittle?>> {
        return clickSubject
    }

    override fun getItemCount(): Int = items.size

    var items = emptyList<QuickNoteSkittle?>()
        set(value) {
            // Lists of 8 or fewer are kept in order, matching MainMenu's 4-column vertical grid.
            if (value.size <= 8) {
                field = value
                notifyDataSetChanged()
                return
            }
            val array = MutableList<QuickNoteSkittle?>(value.size) { null }

            // 前8项按两行横向排列重新排序
            val max = min(8, value.size)
            // Index i of the first 8 maps to 2i when i is below 4 and to 2i minus 7 otherwise,
            // giving 0,2,4,6,1,3,5,7. A 2-row horizontal grid fills column by column, so items 0
            // to 3 form the top row and items 4 to 7 the bottom row.
            value.subList(0, 8).forEachIndexed { index, skittle ->
                val position = index / max * max + index % max * 2 +
                        if (index % max >= max / 2) {
                            -max + 1
                        } else {
                            0
                        }
                if (position < array.size) {
                    array[position] = skittle
                }
            }
            // Items after the eighth keep their order from position 8 onward.
            value.subList(8, value.size).forEachIndexed { i, skittle ->
                if (i + 8 < array.size) {
                    array[i + 8] = skittle
                }
            }
            field = array
            notifyDataSetChanged()
        }

    fun setMenuWidth(c:Int){
        menuWidth = c
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as Holder).run {
            val item = items[position]
            if (item != null) {
                val title = Evernote.getAppContext().getString(item.text)
                containerView.findViewById<TextView>(R.id.title)!!.text = title
                containerView.findViewById<ImageView>(R.id.icon)!!.setImageResource(item.icon)
                // Setting the listener on bind replaces the one left from the view's previous
                // item, so a recycled view emits its current skittle.
                containerView.onClick {
                    clickSubject.onNext(Pair(containerView, item))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(com.obnevio.voicenote.R.layout.item_home_menu, parent, false)
        val holder = Holder(view)
        holder.containerView.layoutParams = holder.containerView.layoutParams.apply {
            // Each cell gets a quarter of menuWidth by integer division, e.g. 1000 px gives 250
            // px, so four cells span one row.
            width = menuWidth / 4
        }
        return holder
    }
}
