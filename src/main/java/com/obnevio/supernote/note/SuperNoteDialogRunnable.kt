/*
 * When run, shows the video insert dialog for the fragment's editor. Once the dialog is dismissed,
 * the formatting bar is shown and focus is restored.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.views.VideoInsertDialog

class SuperNoteDialogRunnable(private val fragment: SuperNoteFragment) : Runnable {
    override fun run() {
        val context = fragment.context
        // If the fragment has no context, nothing is shown.
        if (context != null) {
            val editor = fragment.editorController
            val dialog = VideoInsertDialog(context, editor, fragment)
            dialog.show()
            dialog.setOnDismissListener {
                fragment.showFormattingBarAndFocus()
            }
        }
    }
}
