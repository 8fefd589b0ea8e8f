/*
 * Receives an editor wrapper's load result and shows a toast when a downloaded URL differs from
 * the default. It records the URL on the shared Editor entry and passes it on to the UrlCallback.
 */
package com.evernote.di.factory

import com.evernote.ce.editor.EditorCallback
import com.evernote.ce.editor.UrlCallback

class EditorLoadCallback(private val manager: EditorManager, private val editor: Editor,
                         private val callback: UrlCallback) : EditorCallback {

    public override fun onError() {
        EditorManager.showEditorToast(manager, editor, EditorManager.getEditorWrapper(manager), EditorManager.getDynamicEditorData(manager), "", "失败")
        // The reset must come before onUrl(""), because EditorUrlCallback falls back to
        // editor.fileUrl when the URL is empty.
        editor.fileUrl = Editor.fileUrlOf(editor)
        callback.onUrl("")
    }

    public override fun onSuccess(url: String) {
        EditorManager.showEditorToast(manager, editor, EditorManager.getEditorWrapper(manager), EditorManager.getDynamicEditorData(manager), url, "成功")
        editor.fileUrl = url
        callback.onUrl(url)
    }
}
