package com.obnevio.supernote.views

import android.view.View
import android.widget.GridView
import com.obnevio.voicenote.R

/**
 * Looks up the color grid of [view].
 */
internal class ColorGridGetter(private val view: FontColorView) : () -> GridView {
    /**
     * The cast throws if the id resolves to no GridView.
     */
    override fun invoke() = view.findViewById<View>(R.id.color) as GridView
}
