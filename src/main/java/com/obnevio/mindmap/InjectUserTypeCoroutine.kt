/*
 * Sends the account's plan to the mind map editor's JavaScript side through the editor bridge, and
 * does nothing when there is no bridge.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.exec

/**
 * 注入用户类型
 */
class InjectUserTypeCoroutine(private val mMindMapFragment: MindMapFragment) {

    suspend fun invokeSuspend() {
        val jsBridge = mMindMapFragment.getRichTextComposer().editorBridge
        jsBridge?.let {
            // The single quotes make the plan a JavaScript string literal.
            it.exec(
                CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE,
                cmdStringValue = "'${mMindMapFragment.getAccount().accountPlan.toStringValue()}'"
            )
        }
    }

}
