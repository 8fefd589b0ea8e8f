/*
 * Picks the page file URL a super-note editor should load and hands it to an EditorCallback. When
 * the dynamic editor data is enabled, allows download and names a URL, a DefaultEditorWrapper load
 * runs first. On success or failure, resolveUrl then either returns the configured URL as is or
 * passes this wrapper to DynamicEditorManager. Otherwise the bundled template's URL is returned at
 * once. The overridden properties give the directory, file, zip and entry names the base wrapper
 * works with.
 */
package com.evernote.ce.editor

import android.text.TextUtils
import android.widget.Toast
import com.evernote.di.factory.Editor
import com.evernote.Evernote
import java.io.FileNotFoundException

class SupernoteEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorData) :
    EditorWrapper(editor, dynamicEditorData) {

    /**
     * 未开启下载或没有配置url时，直接使用默认的超级笔记模板
     * 否则先下载url对应的编辑器
     */
    override fun startLoad(callback: EditorCallback) {
        if (dynamicEditorData.isEnabled() && dynamicEditorData.isDownloadEnabled() && !TextUtils.isEmpty(dynamicEditorData.editorUrl())) {
            DefaultEditorWrapper(editor, dynamicEditorData).startLoad(object : EditorCallback {
                override fun onSuccess(ceFileUrl: String) {
                    // A short toast appears only when the loaded URL is non-empty and differs from
                    // this editor's own file URL.
                    if (!TextUtils.isEmpty(ceFileUrl) && ceFileUrl != Editor.fileUrlOf(editor)) {
                        val label = dynamicEditorData.label()
                        Toast.makeText(Evernote.getAppContext(), "$editor=$label, 下载成功", Toast.LENGTH_SHORT).show()
                    }
                    resolveUrl(this@SupernoteEditorWrapper, callback)
                }

                override fun onError() {
                    // The error is not passed on; resolveUrl still runs, so the callback is
                    // reached from there rather than dropped here.
                    resolveUrl(this@SupernoteEditorWrapper, callback)
                }
            })
            return
        }
        // If any of the three checks fails, such as download being disabled or an empty URL,
        // nothing is downloaded and the template's file URL is returned.
        callback.onSuccess(Editor.fileUrlOf(Editor.SUPERNOTE_TEMPLATE))
    }

    override val editorDirectory: String
        @Throws(FileNotFoundException::class)
        get() = "${dynamicEditorData.rootPath()}/externalEditor/commonEditor"

    override val expectedContent: String
        get() = dynamicEditorData.editorUrl()

    override val fileName: String
        get() = "CurrentSuperTemplateEditorURL.txt"

    override val directoryName: String
        get() = "superTemplate"

    override val targetFileName: String
        get() = "index.html"

    override val unzipDirName: String
        get() = "superTemplate"

    override val downloadFileName: String
        get() = "superTemplate.zip"

    companion object {

        private fun resolveUrl(editorWrapper: SupernoteEditorWrapper, callback: EditorCallback) {
            // 配置的是ip-host地址时直接加载该地址
            // 否则交给DynamicEditorManager加载
            val expectedContent = editorWrapper.dynamicEditorData.editorUrl()
            if (editorWrapper.isIpHostUrl(expectedContent)) {
                callback.onSuccess(expectedContent)
                return
            }

            DynamicEditorManager(editorWrapper.dynamicEditorData).loadEditor(editorWrapper, callback)
        }
    }
}
