/*
 * Routes a node link event. Outside edit mode it opens the link directly; while editing, it shows
 * the link menu instead.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.obnevio.mindmap.link.LinkClickHandler
import com.obnevio.mindmap.link.ShowLinkMenuRunnable

/**
 * 处理链接菜单弹出的点击
 */
class OpenNodeLinkHandler(private val fragment: MindMapFragment) :
    (OpenNodeLinkEvent) -> Unit {
    override fun invoke(it: OpenNodeLinkEvent) {
        if (!fragment.isEditing()) {
           LinkClickHandler.openLink(fragment, openNodeLinkEvent = it, fragment.getRichTextComposer())
        } else {
            val activity = fragment.requireActivity()
            val jsBridge = fragment.getRichTextComposer()
            // Posted to the UI thread because the menu is a view operation.
            activity.runOnUiThread(ShowLinkMenuRunnable(fragment, jsBridge, it))
        }
    }

}
