package com.evernote.ui.note

/**
 * Puts a note that was opened for editing into edit mode once its composer has settled; nothing
 * happens when the screen has gone meanwhile.
 */
class AutoEditRunnable internal constructor(private val fragment: CeNoteFragment) : Runnable {
    override fun run() {
        if (fragment.isAttachedToActivity) {
            fragment.enableEditing()
        }
    }
}
