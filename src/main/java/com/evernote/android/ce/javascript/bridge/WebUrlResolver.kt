/*
 * Chooses where the editor page comes from. By default it is the current editor's file URL. When
 * the incoming flag is true, it is server HTML with that URL as base, falling back to the local
 * URL if the fetch fails.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import com.evernote.android.ce.javascript.bridge.WebViewSource.WebViewFromLocal
import com.evernote.di.factory.Editor.SUPERNOTE_TEMPLATE
import com.evernote.common.editor.javascript.template.TemplateCategory
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import logging.core.Logger

internal class WebUrlResolver(private val adapter: CeJsBridgeAdapter) :
        Function<Boolean, SingleSource<WebViewSource>> {
    override fun apply(isWebUrlConfigured: Boolean): SingleSource<WebViewSource> {
        if (adapter.infoProvider.templateType == TemplateCategory.SUPER_TEMPLATE) {
            // Must run before getCurrentEditor below, so the URL read there belongs to the
            // SUPERNOTE_TEMPLATE editor.
            adapter.editorManager.setEditor(SUPERNOTE_TEMPLATE)
        }
        val content = adapter.editorManager.getCurrentEditor().fileUrl
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "current editor is ${adapter.editorManager.getCurrentEditor()}, url is $content")
        }
        // onErrorReturnItem makes a failed fetch still yield a source, so this step never fails
        // the load chain.
        return if (isWebUrlConfigured) {
            adapter.downloadLatestCeResolver.fetchCeContent()
                    .map(HtmlLoadMapper(content))
                    .onErrorReturnItem(WebViewFromLocal(content))
        } else
            Single.just(WebViewFromLocal(content))
    }
}
