/*
 * Chooses the active editor and loads it into a WebView. The current editor lives in a
 * BehaviorRelay. setEditor walks Editor.next() past editors whose flag in enabledEditors is false,
 * and fallbackEditor switches between CE editors and NATIVE. Every flag starts true, and
 * EditorVersionConsumer may clear the WebView-dependent ones once the version Single emits.
 * loadEditor picks a wrapper for the editor, and the result flows through EditorLoadCallback to
 * EditorUrlCallback.
 */
package com.evernote.di.factory

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import android.widget.Toast
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.di.factory.Editor.*
import com.evernote.ce.editor.DefaultEditorWrapper
import com.evernote.ce.editor.DynamicEditorData
import com.evernote.ce.editor.EditorWrapper
import com.evernote.ce.editor.MindMapEditorWrapper
import com.evernote.ce.editor.SupernoteEditorWrapper
import com.evernote.di.provides.ReleaseType
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.voicenote.R
import io.reactivex.internal.functions.Functions

/**
 * 编辑器管理
 * <p>
 * 主要包括：
 * <ul><li>
 * 编辑器切换，
 * </li><li>
 * 编辑器下载，
 * </li><li>
 * 判断编辑器是否正常使用
 * </li></ul>
 */
@SuppressLint("CheckResult")
class EditorManager(private val context: Context, webViewVersionResolver: WebViewVersionChecker, private val releaseType: ReleaseType,
                    private val dynamicEditorData: DynamicEditorData) {
    /**
     * 当前使用的编辑器。
     */
    private val editorRelay: BehaviorRelay<Editor> = BehaviorRelay.create()
    /**
     * Starts with an entry for every editor, which the !! in isEnabled relies on. It is declared
     * above the init block, so it is filled before setEditor reads it there.
     */
    private val enabledEditors: MutableMap<Editor, Boolean> = Editor.values().associateWith{ false }.toMutableMap()
    /**
     * Assigned only by loadEditor, so getEditorWrapper throws if no load has yet passed the
     * dynamic check.
     */
    private lateinit var editorWrapper: EditorWrapper

    init {
        enabledEditors[CE_UNO] = true
        enabledEditors[NATIVE] = true
        enabledEditors[MIND_MAP] = true
        enabledEditors[SUPERNOTE_TEMPLATE] = true
        enabledEditors[CE_CLASSIC] = true
        enabledEditors[CE_UNO_DOWNLOAD_LATEST] = true

        // RTL resources start on NATIVE; otherwise CE_UNO is used, and setEditor still checks it
        // against the flags.
        val initialEditor = if (context.resources.getBoolean(R.bool.ce_is_rtl)) {
            NATIVE
        } else {
            Editor.DEFAULT
        }
        if (logging.core.Logger.isLoggable(4, null)) {
            logging.core.Logger.log(4, null, null, "Initial editor is $initialEditor, RTL ${context.resources.getBoolean(R.bool.ce_is_rtl)}")
        }
        setEditor(initialEditor)

        // The consumer updates the flags of the WebView-dependent editors once the version is
        // known, and may move the current editor off CE_UNO.
        webViewVersionResolver.getVersionSingle().subscribe(EditorVersionConsumer(this), Functions.ON_ERROR_MISSING)
        // The BehaviorRelay replays the editor set above, so the logger also records the initial
        // choice.
        editorRelay.distinctUntilChanged().subscribe(EditorChangeLogger, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    private fun isEnabled(editor: Editor) : Boolean {
        return enabledEditors[editor]!!
    }

    /**
     * 获取编辑器 FileUrl 并加载到 WebView。
     */
    fun loadEditor(editor: Editor, webView: WebView, urlSuffix: String) {
        // With dynamic loading off, nothing reaches the WebView and editorWrapper keeps any
        // earlier value.
        if (!dynamicEditorData.isDynamicEnabled()){
            return
        }
        /** 编辑器地址 **/
        val editorUrlCallback = EditorUrlCallback(editor, webView, urlSuffix)
        editorWrapper = when(editor){
            MIND_MAP -> MindMapEditorWrapper(editor, dynamicEditorData)
            SUPERNOTE_TEMPLATE -> SupernoteEditorWrapper(editor, dynamicEditorData)
            else -> DefaultEditorWrapper(editor, dynamicEditorData)
        }
        // The load callback records the result, then hands the URL to EditorUrlCallback, which
        // loads it into webView with urlSuffix appended.
        editorWrapper.load(com.evernote.di.factory.EditorLoadCallback(this, editor, editorUrlCallback))
    }

    fun getCurrentEditor() : Editor {
        // Returns DEFAULT while the relay holds no value.
        return editorRelay.value ?: Editor.DEFAULT
    }

    fun setEditor(editor: Editor) : Editor {
        var validatedEditor = editor
        // Example: if CE_UNO_DOWNLOAD_LATEST and MIND_MAP are both disabled, a request for
        // CE_UNO_DOWNLOAD_LATEST steps to MIND_MAP and then to SUPERNOTE_TEMPLATE, which is
        // published and returned. The loop needs at least one enabled editor to end.
        while (!isEnabled(validatedEditor)) {
            validatedEditor = validatedEditor.next()
        }
        editorRelay.accept(validatedEditor)
        return validatedEditor
    }

    fun fallbackEditor(): Editor{
        // A CE editor falls back to NATIVE. A non-CE editor falls back to CE_UNO, else CE_CLASSIC,
        // else NATIVE. The choice is published directly, without setEditor's walk over the flags.
        val fallbackEditor = if (getCurrentEditor().isCe){
            Editor.NATIVE
        } else if (isEnabled(CE_UNO)){
            CE_UNO
        } else if (isEnabled(CE_CLASSIC)){
            CE_CLASSIC
        } else {
            Editor.NATIVE
        }
        editorRelay.accept(fallbackEditor)
        return fallbackEditor
    }

    companion object {
        /**
         * 下载地址与默认地址不同时提示下载结果
         */
        @JvmStatic
        fun showEditorToast(editorManager: EditorManager, editor: Editor, editorWrapper: EditorWrapper, dynamicEditorData: DynamicEditorData, url: String, tips: String) {
            // No toast appears for an empty URL, as on the error path, or for a URL equal to the
            // default from fileUrlOf.
            if (!TextUtils.isEmpty(url) && url != Editor.fileUrlOf(editor)) {
                // The toast shows the URL that dynamicEditorData holds for this kind of editor,
                // not the url argument.
                var debugUrl: String = when (editor) {
                    MIND_MAP -> dynamicEditorData.mindMapUrl()
                    SUPERNOTE_TEMPLATE -> dynamicEditorData.supernoteUrl()
                    else -> dynamicEditorData.ceUrl()
                }
                Toast.makeText(com.evernote.Evernote.getAppContext(), editor.toString() + "=" + debugUrl + ", 下载" + tips, Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun getEditorWrapper(editorManager: EditorManager): EditorWrapper{
            return editorManager.editorWrapper
        }

        @JvmStatic
        fun getDynamicEditorData(editorManager: EditorManager): DynamicEditorData {
            return editorManager.dynamicEditorData
        }

        /**
         * Returns the live map, so writes through it change what isEnabled and setEditor see.
         */
        @JvmStatic
        fun getEnabledEditors(editorManager: EditorManager): MutableMap<Editor, Boolean> {
            return editorManager.enabledEditors
        }

        @JvmStatic
        fun isEditorEnabled(editorManager: EditorManager, editor: Editor) : Boolean {
            return editorManager.isEnabled(editor)
        }
    }
}
