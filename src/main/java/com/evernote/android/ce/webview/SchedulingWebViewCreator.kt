/*
 * Builds a new WebView on the given scheduler for each subscription, since fromCallable runs once
 * per subscriber.
 */
package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.Scheduler
import io.reactivex.Single

class SchedulingWebViewCreator(
  private val context: Context,
  private val scheduler: Scheduler
) : WebViewCreator {

  override fun createWebView(): Single<WebView> {
    return Single
        .fromCallable { WebView(context) }
        .subscribeOn(scheduler)
  }
}
