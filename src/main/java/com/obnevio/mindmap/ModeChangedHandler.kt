/*
 * Reacts to the editor reporting a mode change. On the main thread it updates the view model,
 * saves the mode for this account and note, sends an analytics event and then notifies the
 * fragment.
 */
package com.obnevio.mindmap

import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.analytics.MindMapAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 条形模式change
 */
class ModeChangedHandler(private val mMindMapFragment: MindMapFragment) :
    (MindMapModeChangedEvent) -> Unit {
    override fun invoke(it: MindMapModeChangedEvent) {
        // The main dispatcher is needed because setMode assigns LiveData.value, which must happen
        // on the main thread.
        mMindMapFragment.lifecycleScope.launch(Dispatchers.Main) {
            val mode = it.mode
            //用于更新Toolbar中的模式
            mMindMapFragment.viewModel.setMode(mode)
            //保存该模式
            val mindMapMode =
                if (MindMapMode.MINDMAP.value.equals(mode, ignoreCase = true)) MindMapMode2.MIND else MindMapMode2.OUTLINE
            saveMode(
                mMindMapFragment.requireContext(), mMindMapFragment.getAccount(),
                mMindMapFragment.noteGuid, mindMapMode
            )
            //统计
            with(MindMapAnalytics) {
                mMindMapFragment.analyticsEvent("show") {
                    label = "mode_mindmap"
                }
            }
            mMindMapFragment.onModeChanged()
        }
    }

}
