package com.evernote.android.collect.gallery

import android.widget.TextView

/** Puts the new undo message into the faded-out text and fades it back in. */
internal class UndoTextEndAction(
    @Suppress("unused") private val activity: CollectGalleryActivity,
    private val textView: TextView,
    private val message: CharSequence
) : Runnable {
    override fun run() {
        textView.text = message
        textView.animate().alpha(1f).setDuration(150)
    }
}
