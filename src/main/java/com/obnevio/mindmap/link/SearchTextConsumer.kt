/*
 * After each text change in the insert-link dialog, shows the clear button only when the field is
 * non-empty. It shows the insert button only when the text is a valid web URL or a note view URL.
 * The text checked here is not trimmed, while the insert action trims it.
 */
package com.obnevio.mindmap.link

import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible

import com.evernote.publicinterface.NoteLinkUtils as NoteLinkHelper
import com.evernote.util.UrlUtils
import com.obnevio.mindmap.link.InsertLinkDialogs.InsertLinkDialog
import com.obnevio.voicenote.R

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.functions.Consumer

internal class SearchTextConsumer(private val dialog: InsertLinkDialog) : Consumer<TextViewAfterTextChangeEvent> {
    override fun accept(t: TextViewAfterTextChangeEvent) {
        dialog.findViewById<ImageView>(R.id.iv_clear)?.run {
            isVisible = t.editable()?.isNotEmpty() == true
        }
        dialog.findViewById<TextView>(R.id.tv_insert)?.run {
            val text = t.editable().toString()
            val isValid = UrlUtils.isValidWebUrl(text) || NoteLinkHelper.isEvernoteViewUrl(text)
            isVisible = isValid
        }
    }
}
