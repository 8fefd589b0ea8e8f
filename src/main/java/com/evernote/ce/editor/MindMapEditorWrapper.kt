package com.evernote.ce.editor

import android.text.TextUtils
import com.evernote.di.factory.Editor

/**
 * The mind map editor: without an outside address it uses the bundled one; an ip-host address is
 * loaded as it is, any other is downloaded and unzipped by [DynamicEditorManager].
 */
class MindMapEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorData) :
    EditorWrapper(editor, dynamicEditorData) {

    override fun startLoad(callback: EditorCallback) {
        val url = dynamicEditorData.mindMapUrl()
        if (!dynamicEditorData.isEnabled() || !dynamicEditorData.isUseExternalMindmapEditor() || TextUtils.isEmpty(url)) {
            callback.onSuccess(Editor.fileUrlOf(editor))
            return
        }
        if (isIpHostUrl(url)) {
            callback.onSuccess(url)
            return
        }
        DynamicEditorManager(dynamicEditorData).loadEditor(this, callback)
    }

    override val expectedContent: String
        get() = dynamicEditorData.mindMapUrl()

    override val fileName: String
        get() = "CurrentMindmapEditorURL.txt"

    override val directoryName: String
        get() = "mindMap"

    override val targetFileName: String
        get() = "index.html"

    override val unzipDirName: String
        get() = "mindMap"

    override val downloadFileName: String
        get() = "mindMap.zip"
}
