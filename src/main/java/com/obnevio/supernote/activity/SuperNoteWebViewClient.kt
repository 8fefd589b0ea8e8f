/*
 * Keeps every link tap inside the activity's WebView and leaves the page-finished callback empty.
 */
package com.obnevio.supernote.activity

import android.webkit.WebView
import android.webkit.WebViewClient

class SuperNoteWebViewClient(private val activity: SuperNoteWebActivity) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let {
            if (it.startsWith("http")) {
                activity.webView.loadUrl(it)
            }
        }
        // Returning true means the WebView never navigates on its own. URLs starting with "http",
        // which also matches "https", are loaded above, and any other scheme is dropped.
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
    }
}
