/*
 * Declares one operation that attaches a CeWebView to its implementer.
 */
package com.evernote.note.composer.richtext.script

import com.evernote.android.ce.webview.CeWebView

interface WebViewAttachable {

    fun attachWebView(webView: CeWebView)

}
