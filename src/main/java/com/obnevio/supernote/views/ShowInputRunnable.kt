/*
 * Requests the soft keyboard for the table dialog's input view, then tells the dialog through
 * onInputShown that the request was made.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.view.inputmethod.InputMethodManager

class ShowInputRunnable(
    private val dialog: SmartTableFormatDialog
) : Runnable {
    override fun run() {
        val inputMethodManager = dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(dialog.inputView, 0)
        dialog.onInputShown()
    }
}
