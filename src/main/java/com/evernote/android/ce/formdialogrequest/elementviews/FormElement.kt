package com.evernote.android.ce.formdialogrequest.elementviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** One element of a form dialog, laid out top to bottom in the form. */
abstract class FormElement @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
