/*
 * Closes the table-format dialog when the user finishes typing in a field, and reports the action
 * as handled.
 */
package com.obnevio.supernote.views

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class DismissOnDoneListener(private val dialog: SmartTableFormatDialog) : TextView.OnEditorActionListener {
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Because && binds tighter than ||, the IME Done action matches with or without an event.
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            || actionId == EditorInfo.IME_ACTION_DONE) {
            dialog.dismiss()
            return true
        }
        return false
    }
}
