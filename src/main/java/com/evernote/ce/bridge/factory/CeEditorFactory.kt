/*
 * Declares a factory that hands out the editor's JavaScript bridge adapter, built by a fluent
 * builder that takes the editor setup, the bridge template parameters and the web view before
 * build.
 */
package com.evernote.ce.bridge.factory

import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateUrlParams
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.android.ce.webview.CeWebView

interface CeEditorFactory {
    fun getBridgeAdapter(): CeJsBridgeAdapter

    interface Builder {
        fun withSetup(setup: CommonEditorSetup): Builder
        fun withBridge(params: TemplateUrlParams): Builder
        fun withWebView(webView: CeWebView): Builder
        fun build(): CeEditorFactory
    }
}
