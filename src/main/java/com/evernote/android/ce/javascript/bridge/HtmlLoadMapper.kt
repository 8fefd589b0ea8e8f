/*
 * Pairs HTML fetched from the server with the editor's file URL, which later serves as the base
 * URL when that HTML is loaded.
 */
package com.evernote.android.ce.javascript.bridge

import io.reactivex.functions.Function

internal class HtmlLoadMapper(private val content: String) : Function<String, WebViewSource> {
    override fun apply(htmlFromServer: String): WebViewSource {
        return WebViewSource.WebViewFromServer(content, htmlFromServer)
    }

}
