/*
 * Applies a loaded icon to the tab at the task's index. The drawable goes on top of that tab's
 * text, the text turns white, and the tab's selected view is made visible.
 */
package com.obnevio.main.view

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import app.util.env.isAvailable
import com.obnevio.voicenote.R
import io.reactivex.functions.Consumer

internal class TabDrawableConsumer<T>(
    private val task: TabSwitchTask
) : Consumer<Drawable> {
    override fun accept(d: Drawable?) {
        val drawable: Drawable? = d
        task.let{
            // A tab item may be a TextView itself or a container holding one; a null entry skips
            // the icon step.
            it.tabView.getTabItemViews()[it.tabIndex]?.apply {
                if (this is TextView) {
                    setCompoundDrawables(null, drawable, null, null)
                    setTextColor(Color.WHITE)
                } else {
                    // Containers use maintab_p2_land_tv when isAvailable is true for the tab
                    // view's context, otherwise maintab_p2_tv; a missing view throws through !!.
                    val tv = when {
                        isAvailable(it.tabView.context) -> findViewById<TextView>(R.id.maintab_p2_land_tv)!!
                        else -> findViewById<TextView>(R.id.maintab_p2_tv)!!
                    }
                    tv.setCompoundDrawables(null, drawable, null, null)
                    tv.setTextColor(Color.WHITE)
                }
                tag = true
            }
            it.tabView.getTabSelectedViews()[it.tabIndex]?.visibility = View.VISIBLE
        }
    }
}
