/*
 * On a toolbar state event, closes the node and link menus if the toolbar is hidden, then applies
 * the event to the view model.
 */
package com.obnevio.mindmap

import androidx.lifecycle.viewModelScope
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.obnevio.mindmap.link.LinkClickHandler
import com.obnevio.mindmap.menu.NodeClickMenu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 条形状态change词时候的处理
 */
class ToolbarStatusHandler(private val fragment: MindMapFragment) :
    (MindMapToolbarStatusEvent) -> Unit {
    override fun invoke(event: MindMapToolbarStatusEvent) {
        val hidden = event.hidden
        // hidden is nullable, and null counts as visible.
        if (true == hidden) {
            //当条形不可见的时候,需要隐藏点击之后的弹框
            NodeClickMenu.dismissOnMainThread()
            //关闭链接点击的菜单
            LinkClickHandler.dismissLinkMenu()
        }
        val model = fragment.viewModel
        // Runs on Dispatchers.Default in the view model's scope, so the update is cancelled when
        // the view model is cleared.
        model.viewModelScope.launch(Dispatchers.Default) {
            UpdateToolbarSuspendLambda(model, event)(this)
        }

    }

}
