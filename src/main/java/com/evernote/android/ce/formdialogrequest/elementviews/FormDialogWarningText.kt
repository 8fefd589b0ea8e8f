/*
 * Form element view that inflates the warning layout into itself when built, then shows the text
 * of a FormDialogElementWarningText on demand.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import com.evernote.android.ce.binding.FormDialogElementWarningText
import com.obnevio.voicenote.R
import kotlinx.android.synthetic.main.ce_form_dialog_warning_text.view.*

class FormDialogWarningText @JvmOverloads constructor(context: Context, attrs: AttributeSet? =  null, defStyleAttr: Int = 0): FormElement(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.ce_form_dialog_warning_text, this)
    }

    // Replaces whatever the text field showed before with the element's content. The field exists
    // because init has already inflated the layout.
    fun showWarningText(warningText: FormDialogElementWarningText) {
        ce_warning_text_field.text = warningText.content
    }
}
