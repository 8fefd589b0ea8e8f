package com.obnevio.supernote.views

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.voicenote.R

/**
 * The bottom sheet that names a smart table's column: each keystroke sets the column's header,
 * Done or the keyboard going down (with no format rows shown) closes it.
 */
class SmartTableFormatDialog(
    context: Context,
    val formattingHolder: FormattingBarView.FormattingBarEditorHolder?,
    val cellPosition: TableColumnPosition,
    private val title: String?
) : BottomSheetDialog(context) {

    /** The keyboard's height over the window, measured at each layout. */
    var bottomGap = 0

    var isKeyboardShown = false

    /** The rows under the name; the sheet closes with the keyboard when it holds none. */
    var tableContainer: ViewGroup? = null

    lateinit var inputView: EditText

    private val layoutListener = TableLayoutListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_smart_table_format)
        inputView = findViewById(R.id.table_cell_input)!!
        tableContainer = findViewById(R.id.table_container)
        inputView.setText(title)
        inputView.addTextChangedListener(TableCellTextWatcher(this))
        inputView.setOnEditorActionListener(DismissOnDoneListener(this))
        behavior.addBottomSheetCallback(SmartTableSheetCallback(this))
        window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
        inputView.requestFocus()
        inputView.post(ShowInputRunnable(this))
    }

    /** The keyboard is up: the cursor goes after the column's name. */
    fun onInputShown() {
        inputView.setSelection(inputView.text.length)
    }

    override fun dismiss() {
        window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        super.dismiss()
    }
}
