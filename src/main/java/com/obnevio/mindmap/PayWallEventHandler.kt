/*
 * Maps paywall event types from the editor to paywall dialogs. Each dialog is shown in the
 * fragment's parent fragment manager, tagged with the fragment's paywall source.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapPayWallEvent
import com.obnevio.mindmap.paywall.MindMapPayWall

/**
 * 浮层事件处理
 */
class PayWallEventHandler(private val mMindMapFragment: MindMapFragment) :
    (MindMapPayWallEvent) -> Unit {
    override fun invoke(it: MindMapPayWallEvent) {
        // Only "nodeLimit" and "outlineMode" show a dialog; other types are ignored.
        when (it.type) {
            "nodeLimit" ->
                MindMapPayWall.show(
                    mMindMapFragment.parentFragmentManager,
                    MindMapPayWall.Type.NODE_OVER,
                    mMindMapFragment.getPayWallSource()
                )
            "outlineMode" ->
                MindMapPayWall.show(
                    mMindMapFragment.parentFragmentManager,
                    MindMapPayWall.Type.OUTLINE_MODE,
                    mMindMapFragment.getPayWallSource()
                )
        }
    }
}
