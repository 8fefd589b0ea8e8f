/*
 * WebView content source: a local URL, or a URL with server HTML.
 */
package com.evernote.android.ce.javascript.bridge

sealed class WebViewSource {
    data class WebViewFromLocal(val url: String) : WebViewSource()
    data class WebViewFromServer(val url: String, val html: String) : WebViewSource()
}
