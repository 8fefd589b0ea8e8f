/*
 * Gives the formatting bar access to the fragment's editor and bottom sheet. getEditor throws
 * while editorController is null.
 */
package com.obnevio.supernote.note

import app.note.wave.RichTextBridge
import com.obnevio.supernote.views.FormattingBarView

class SuperNoteFormattingBarListener(private val fragment: SuperNoteFragment) : FormattingBarView.FormattingBarEditorHolder {

    override fun getEditor(): RichTextBridge {
        return fragment.editorController!!
    }

    override fun hideBottomSheet() {
        fragment.hideBottomSheet()
    }
}
