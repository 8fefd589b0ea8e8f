/*
 * Performs the WebView load for a chosen source. A local source loads its URL with the buildQuery
 * result appended. A server source loads its HTML with the URL as base, so relative references
 * resolve against it.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.android.ce.javascript.bridge.WebViewSource.WebViewFromLocal
import com.evernote.android.ce.javascript.bridge.WebViewSource.WebViewFromServer
import io.reactivex.functions.Action

internal class WebViewLoadAction(
        private val adapter: WebViewUrlMapper,
        private val webViewUrl: WebViewSource
) : Action {
    override fun run() {
        when (webViewUrl) {
            is WebViewFromLocal -> adapter.adapter.webView.loadUrl(webViewUrl.url + adapter.adapter.infoProvider.buildQuery())
            is WebViewFromServer -> adapter.adapter.webView.loadDataWithBaseURL(webViewUrl.url, webViewUrl.html, "text/html", "UTF-8", null)
        }
        // Runs after either kind of load and hands the current editor, the WebView and the same
        // query to the editor manager.
        adapter.adapter.editorManager.loadEditor(adapter.adapter.editorManager.getCurrentEditor(), adapter.adapter.webView, adapter.adapter.infoProvider.buildQuery())
    }

}
