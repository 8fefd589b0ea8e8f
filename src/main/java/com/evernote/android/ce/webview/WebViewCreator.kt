/*
 * Provides a WebView asynchronously, as a Single, behind one method.
 */
package com.evernote.android.ce.webview

import android.webkit.WebView
import io.reactivex.Single

interface WebViewCreator {
  fun createWebView(): Single<WebView>
}
