/*
 * Runs after a draft save and, if the fragment is still attached, refreshes its count, then either
 * opens the gallery or stores the URI for the note.
 */
package com.evernote.ui

class AttachedUriRunnable(private val callback: DraftSaveCallback) : Runnable {

    override fun run() {
        val fragment = callback.fragment
        if (fragment.isAttachedToActivity()) {
            fragment.postItCount()
            if (callback.openGallery) {
                // A negative index is clamped, so -1 opens the gallery at 0.
                val startIndex = if (callback.index < 0) 0 else callback.index
                fragment.openGallery(callback.uri.toString(), startIndex)
            } else {
                fragment.storeUriForNote(callback.uri)
            }
        }
    }

}
