/*
 * On every soft keyboard change, removes the fragment's pending block callback from its block
 * manager. When the keyboard hides, it also collapses the bottom sheet.
 */
package com.obnevio.supernote.note

import com.evernote.util.SoftKeyboardVisibilityListener

class SuperNoteKeyboardListener(private val fragment: SuperNoteFragment) : SoftKeyboardVisibilityListener.SoftKeyboardStateListener {
    override fun onSoftKeyboardStateChanged(visible: Boolean) {
        fragment.blockManager?.apply {
            removeListener(fragment.pendingBlockCallback)
        }

        if (visible) {
            return
        }

        fragment.runCollapseBottomSheet()
    }
}
