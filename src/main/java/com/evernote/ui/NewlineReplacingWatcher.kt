/*
 * Text watcher that replaces newline characters in the edited text with the replacement, which is
 * a space by default.
 */
package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

class NewlineReplacingWatcher constructor(private val replacement: CharSequence = " ") : SimpleTextWatcher() {

    override fun afterTextChanged(editable: Editable) {
        val newLinePos = editable.indexOf('\n')
        if (newLinePos >= 0) {
            // Each call replaces only the first newline. The edit itself triggers afterTextChanged
            // again, which handles the next newline.
            editable.replace(newLinePos, newLinePos + 1, replacement)
        }
    }
}
