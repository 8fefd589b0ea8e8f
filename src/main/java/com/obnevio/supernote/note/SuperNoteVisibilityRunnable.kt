/*
 * When run, shows or hides the fragment's smart table mask. If there is no mask, nothing happens.
 */
package com.obnevio.supernote.note

import android.view.View

class SuperNoteVisibilityRunnable(
        private val fragment: SuperNoteFragment,
        private val visible: Boolean
) : Runnable {
    override fun run() {
        fragment.smartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
