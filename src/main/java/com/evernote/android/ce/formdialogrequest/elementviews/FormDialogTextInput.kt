/*
 * Form element view that inflates its text-input layout into itself as soon as it is built.
 */
package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import com.obnevio.voicenote.R

class FormDialogTextInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FormElement(context, attrs, defStyleAttr) {

    /**
     * Must be set before it is first read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var id: String

    init {
        inflate(context, R.layout.ce_form_dialog_text_input, this)
    }

}
