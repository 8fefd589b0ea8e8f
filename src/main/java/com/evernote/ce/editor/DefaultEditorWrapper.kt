package com.evernote.ce.editor

import android.text.TextUtils
import com.evernote.di.factory.Editor

/**
 * The common editor: without an outside address it uses the bundled one; an ip-host address is
 * loaded as it is, any other is downloaded and unzipped by [DynamicEditorManager].
 */
class DefaultEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorData) :
    EditorWrapper(editor, dynamicEditorData) {

    override fun startLoad(callback: EditorCallback) {
        val url = dynamicEditorData.ceUrl()
        if (!dynamicEditorData.isEnabled() || !dynamicEditorData.isUseExternalCommonEditor() || TextUtils.isEmpty(url)) {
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
        get() = dynamicEditorData.ceUrl()

    override val fileName: String
        get() = "CurrentCommonEditorURL.txt"

    override val directoryName: String
        get() = "commonEditor"

    override val targetFileName: String
        get() = "index.html"

    override val unzipDirName: String
        get() = "commonEditor"

    override val downloadFileName: String
        get() = "commonEditor.zip"
}
