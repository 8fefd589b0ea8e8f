/*
 * Applies a WebView version result to an EditorManager: CE_UNO, MIND_MAP and
 * CE_UNO_DOWNLOAD_LATEST stay enabled only if the version is supported. The emitted value is cast
 * to WebViewVersion, so any other type throws ClassCastException.
 */
package com.evernote.di.factory

import com.evernote.android.ce.webview.WebViewVersion
import com.evernote.di.factory.Editor.*
import io.reactivex.functions.Consumer

internal class EditorVersionConsumer<T>(private val editorManager: EditorManager) : Consumer<T> {
    override fun accept(t: T) {
        val version = t as WebViewVersion
        EditorManager.getEnabledEditors(editorManager)[CE_UNO] = version.isSupportedVersion
        EditorManager.getEnabledEditors(editorManager)[MIND_MAP] = version.isSupportedVersion
        EditorManager.getEnabledEditors(editorManager)[CE_UNO_DOWNLOAD_LATEST] = version.isSupportedVersion
        // Only a current CE_UNO is moved. setEditor starts from CE_CLASSIC and skips any disabled
        // editor.
        if (!EditorManager.isEditorEnabled(editorManager, CE_UNO) && editorManager.getCurrentEditor() == CE_UNO) {
            editorManager.setEditor(editorManager.getCurrentEditor().next())
        }
        if (logging.core.Logger.isLoggable(4, null)) {
            logging.core.Logger.log(4, null, null, "WebView version loaded $version")
        }
    }
}
