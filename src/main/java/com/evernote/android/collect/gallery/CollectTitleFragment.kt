package com.evernote.android.collect.gallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The toolbar title of the gallery screen: the title of the image that is shown. */
class CollectTitleFragment : Fragment() {

    private var titleView: TextView? = null
    private var text: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = TextView(inflater.context)
        view.setSingleLine()
        view.text = text
        titleView = view
        return view
    }

    override fun onDestroyView() {
        titleView = null
        super.onDestroyView()
    }

    fun setText(text: String) {
        this.text = text
        titleView?.text = text
    }

    /** Shows the title of the image at [position], fading it in over [duration] ms when smooth. */
    fun scrollToPosition(position: Int, duration: Long, smoothScroll: Boolean) {
        val activity = activity as? CollectGalleryActivity ?: return
        if (position !in 0 until activity.imageCount) return
        setText(activity.getImage(position).getTitle())
        val view = titleView ?: return
        if (smoothScroll) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(duration)
        }
    }

    /** The title view when the touch falls on it, else the fragment's root view. */
    fun findTouchedView(event: MotionEvent): View {
        val view = titleView ?: return requireView()
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val inside = event.rawX >= location[0] && event.rawX < location[0] + view.width &&
            event.rawY >= location[1] && event.rawY < location[1] + view.height
        return if (inside) view else requireView()
    }
}
