/*
 * Copies each page title the WebView reports into the activity's title view. A null title keeps
 * the text already shown.
 */
package com.obnevio.supernote.activity

import android.webkit.WebChromeClient
import android.webkit.WebView

class SuperNoteWebChromeClient(private val activity: SuperNoteWebActivity) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        title?.let {
            activity.titleView.text = it
        }
    }
}
