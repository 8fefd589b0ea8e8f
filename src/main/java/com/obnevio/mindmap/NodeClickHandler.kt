/*
 * Handles a node click by asking the fragment to show the node menu, with every argument null.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.NodeClickEvent

/**
 * 条目被点击时的处理
 */
class NodeClickHandler(private val fragment: MindMapFragment) : (NodeClickEvent) -> Unit {
    override fun invoke(it: NodeClickEvent) {
        fragment.showNodeClickMenu(null, null, null, null)
    }

}
