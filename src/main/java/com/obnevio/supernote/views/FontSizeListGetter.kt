package com.obnevio.supernote.views

import android.view.View
import android.widget.ListView
import com.obnevio.voicenote.R

/**
 * Looks up the font size list of [view].
 */
internal class FontSizeListGetter(private val view: FontSizeView) : () -> ListView {
    /**
     * The cast throws if the id resolves to no ListView.
     */
    override fun invoke() = view.findViewById<View>(R.id.listview_font_size) as ListView
}
