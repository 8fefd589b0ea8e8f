/*
 * Loads the editor into a WebView, using the given URL or, when that is empty, the editor's
 * current fileUrl, with the suffix appended.
 */
package com.evernote.di.factory

import android.text.TextUtils
import android.webkit.WebView
import com.evernote.ce.editor.UrlCallback

class EditorUrlCallback(private val editor: Editor, private val webView: WebView, private val suffix: String) : UrlCallback {
    override fun onUrl(url: String) {
        val editorUrl = if (TextUtils.isEmpty(url)) editor.fileUrl else url
        webView.loadUrl(editorUrl + suffix)
    }
}
