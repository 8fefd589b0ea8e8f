/*
 * Maps each text-change event from a text view to its current text as a plain String.
 */
package com.evernote.ui.workspace.detail

import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent
import io.reactivex.functions.Function

object TextChangeMapper : Function<TextViewTextChangeEvent, String> {
    override fun apply(event: TextViewTextChangeEvent) = event.text().toString()
}
