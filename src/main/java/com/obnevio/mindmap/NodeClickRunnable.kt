/*
 * Shows the node editing menu over the web view at a node's position and records on the fragment
 * whether the menu is showing.
 */
package com.obnevio.mindmap

import android.widget.PopupWindow
import android.util.Log
import logging.core.Logger
import com.evernote.Evernote
import com.obnevio.mindmap.menu.NodeClickMenu

/**
 * 展示编辑条目的菜单
 */
class NodeClickRunnable(
    private val mMindMapFragment: MindMapFragment,
    private val left: Double?,
    private val top: Double?,
    private val width: Double?,
    private val isEditable: Boolean?
) : Runnable {

    override fun run() {
        // A missing coordinate aborts the run; isEditable may still be null and is passed on as it
        // is.
        if (left == null || top == null || width == null) {
            //数据null,放弃展示
            return
        }
        val jsBridge = mMindMapFragment.getRichTextComposer()
        jsBridge?.webView?.let { webView ->
            //转换为屏幕坐标
            val mindMapLog = "click node: left-" + left + ";top-" + top
            // Logs only in builds that are not custom and only when INFO logging is enabled.
            if (!Evernote.isCustomBuild()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + mindMapLog)
                }
            }

            // Editor coordinates are multiplied by the web view scale to get pixels; for example,
            // left 100 at scale 2.5 becomes 250. The dismiss listener clears the showing flag that
            // is set just below.
            NodeClickMenu.showNodeClickMenuOnUi(
                webView, mMindMapFragment.getRichTextComposer(),
                left * webView.scale, top * webView.scale, width * webView.scale, isEditable,
                PopupWindow.OnDismissListener {
                    //菜单消失
                    mMindMapFragment.setNodeMenuShowing(false)
                }
            )
            //菜单出现

            mMindMapFragment.setNodeMenuShowing(true)
        }
    }
}
