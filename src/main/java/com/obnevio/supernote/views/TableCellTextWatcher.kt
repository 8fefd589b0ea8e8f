/*
 * Copies each text change in the table dialog's input into the editor as the header name of the
 * cell at the dialog's current cell position and column.
 */
package com.obnevio.supernote.views

import android.text.Editable
import android.text.TextWatcher

class TableCellTextWatcher(private val dialog: SmartTableFormatDialog) : TextWatcher {
    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
        dialog.apply {
            formattingHolder?.getEditor()?.setTableHeaderName(cellPosition.pos, cellPosition.column, s.toString())
        }
    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
