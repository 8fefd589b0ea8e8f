/*
 * Wraps the note-list footer layout in a LinearLayout. All three constructors inflate the same
 * layout and attach it to this view, so the footer works whether it is built in code or from XML.
 * AnkoLogger only gives the class Anko's logging helpers, and nothing here logs.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.obnevio.voicenote.R
import org.jetbrains.anko.AnkoLogger

class NoteListFooterView : LinearLayout, AnkoLogger {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_notelist_footer, this, true)
    }

}
