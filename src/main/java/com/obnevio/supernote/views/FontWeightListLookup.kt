/*
 * Finds the font weight ListView inside its FontWeightView and throws if it is missing.
 */
package com.obnevio.supernote.views

import android.widget.ListView
import com.obnevio.voicenote.R

internal class FontWeightListLookup(private val view: FontWeightView) : () -> ListView {
    override fun invoke(): ListView = view.findViewById<ListView>(R.id.listview_font_weight)!!
}
