/*
 * Defers the WebView load into a Completable, so it runs only on subscription and on the
 * subscribing thread.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.Completable
import io.reactivex.functions.Function

internal class WebViewUrlMapper(internal val adapter: CeJsBridgeAdapter) : Function<WebViewSource, Completable> {
    override fun apply(webViewUrl: WebViewSource): Completable {
        return Completable.fromAction(WebViewLoadAction(this, webViewUrl))
    }
}
