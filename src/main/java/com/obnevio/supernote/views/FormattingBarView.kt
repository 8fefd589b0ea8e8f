package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.note.wave.RichTextBridge

/**
 * The super note's formatting bar. Its font style and smart table dialogs reach the editor through
 * the bar's holder, the super note screen.
 */
class FormattingBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Gives the bar's dialogs the editor's bridge, and puts the keyboard (and its sheet) away. */
    interface FormattingBarEditorHolder {
        fun getEditor(): RichTextBridge

        fun hideBottomSheet()
    }
}
