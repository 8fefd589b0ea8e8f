/*
 * Base for bottom-sheet text input dialogs. Subclasses supply the string resources, flags and
 * starting text through abstract properties. onCreate inflates the shared layout, styles the
 * window and then calls updateViews to apply those values. Cancel dismisses the dialog, insert
 * passes the trimmed text to onConfirm, and the action view calls onCancelClicked. Subclasses that
 * override updateViews must call super, which sets up all of this.
 */
package com.obnevio.supernote.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.StringRes
import app.note.wave.RichTextBridge
import com.obnevio.voicenote.R

abstract class BaseInputDialog(context: Context, protected val callback: RichTextBridge?) : Dialog(context, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * Each view is looked up on first use. Reading one before setContentView in onCreate makes
     * findViewById return null and the !! throw.
     */
    private val cancelView by lazy { findViewById<TextView>(R.id.cancel)!! }
    private val insertView by lazy { findViewById<TextView>(R.id.insert)!! }
    protected val editText by lazy { findViewById<EditText>(R.id.edt_insert)!! }

    private val titleView by lazy { findViewById<TextView>(R.id.tv_title)!! }
    private val secondaryTitleView by lazy { findViewById<TextView>(R.id.tv_secondary_title)!! }
    protected val guideView by lazy { findViewById<TextView>(R.id.tv_guide)!! }
    private val secondaryTitleLayout by lazy { findViewById<RelativeLayout>(R.id.rl_secondary_title)!! }
    protected val actionView by lazy { findViewById<TextView>(R.id.tv_action)!! }
    @CallSuper
    protected open fun updateViews() {
        titleView.setText(titleRes)
        cancelView.setText(cancelTextRes)
        insertView.setText(confirmTextRes)
        editText.setHint(hintRes)
        // A null inputText leaves the field as it is. Otherwise the cursor goes after the last
        // character, so "abc" puts the selection at 3.
        inputText?.let {
            editText.setText(it)
            editText.setSelection(it.length)
        }
        // The secondary row shows only when the flag is set and the resource is not -1. If either
        // check fails, the whole row is hidden.
        if (hasSecondaryTitle && secondaryTitleRes != -1) {
            secondaryTitleLayout.visibility = View.VISIBLE
            secondaryTitleView.setText(secondaryTitleRes)
        }
        else
            secondaryTitleLayout.visibility = View.GONE
        actionView.visibility = if (isActionVisible) View.VISIBLE else View.GONE
        actionView.setOnClickListener { onCancelClicked() }
        cancelView.setOnClickListener { dismiss() }
        insertView.setOnClickListener {
            // Surrounding whitespace is trimmed, so input of only spaces reaches onConfirm as an
            // empty string.
            onConfirm(editText.text.toString().trim())
        }

        // focus the input and show the soft keyboard once the dialog is laid out
        editText.postDelayed({
            // This runs 200 ms later on the view's queue. Flags 0 ask the keyboard to open for the
            // field once it has focus.
            editText.requestFocus()
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        }, 200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base_input)

        // set window style
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setBackgroundDrawableResource(android.R.color.transparent)
            val p = attributes
            p?.width = ViewGroup.LayoutParams.MATCH_PARENT
            p?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = p
        }
        // Must come after setContentView, since updateViews reads the lazy views.
        updateViews()
    }

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val confirmTextRes: Int

    @get:StringRes
    abstract val cancelTextRes: Int

    @get:StringRes
    abstract val hintRes: Int

    @get:StringRes
    abstract val secondaryTitleRes: Int

    abstract val hasSecondaryTitle: Boolean

    abstract val inputText: String?

    open val isActionVisible: Boolean
        get() = false
    open fun onCancelClicked() {}

    abstract fun onConfirm(input: String)
}
