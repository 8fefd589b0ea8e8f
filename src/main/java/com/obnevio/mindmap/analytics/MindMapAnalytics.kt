/*
 * Builds mind-map analytics events, attaches the active or default account's user id, and sends
 * them through EventTracker2.track. The fragment extension first sets defaults from the fragment's
 * mode and note, then lets the caller's block override them. track runs the caller's block first
 * and adds the user id afterwards. trackSelect and trackQuickLook choose an action name from the
 * link kind and pass it to trackMode, which fixes the category and label for each mode and also
 * writes a log line.
 */
package com.obnevio.mindmap.analytics

import com.evernote.client.analytics.EventTracker2
import com.evernote.analytics2.AnalyticsKey
import com.evernote.util.AppLocator as Global
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.mindmap.logI

/**
 * 脑图相关埋点类
 */
object MindMapAnalytics {

    /**
     * 根据当前模式上报埋点
     */
    fun MindMapFragment.analyticsEvent(
        action: String,
        builder: (LogParamsBuilder.() -> Unit)? = null,
    ) {
        // Defaults are set before the caller's block runs, so the block may replace category,
        // label or params. OUTLINE mode switches the category to the outline one, and a null mode
        // keeps the editor category and an empty label.
        val trackBuilder = LogParamsBuilder().apply {
            category = "mindmap_editor"
            viewModel.modeLiveData.value?.also {
                if (it == MindMapMode.OUTLINE) {
                    category = "mindmap_outline"
                }
            }
            viewModel.modeLiveData.value?.value?.also { label = "mode_$it" }
            params = hashMapOf(
                AnalyticsKey.NOTE_ID to noteGuid,
            )
            add(AnalyticsKey.USER_ID to Global.accountManager().activeOrDefaultAccount.userId.toString())
        }
        builder?.invoke(trackBuilder)
        EventTracker2.track(
            trackBuilder.category,
            action,
            trackBuilder.label,
            trackBuilder.params,
            null,
        )
    }

    fun track(action: String, builder: LogParamsBuilder.() -> Unit) {
        // The caller's block runs first and USER_ID is added last, so any USER_ID the block sets
        // is replaced by the active account's id.
        val trackBuilder = LogParamsBuilder().apply {
            builder()
            add(AnalyticsKey.USER_ID to Global.accountManager().activeOrDefaultAccount.userId.toString())
        }
        EventTracker2.track(
            trackBuilder.category,
            action,
            trackBuilder.label,
            trackBuilder.params,
            null,
        )
    }

    /**
     * Sends one event with a category and label chosen by isMindMap, then logs the action and note
     * id; track writes the USER_ID set in the block again, using the same lookup.
     */
    private fun trackMode(isMindMap: Boolean, action: String, noteId: String) {
        if (isMindMap) {
            track(action) {
                category = "mindmap_editor"
                label = "mode_mindmap"
                add(AnalyticsKey.NOTE_ID to noteId)
                add(AnalyticsKey.USER_ID to Global.accountManager().activeOrDefaultAccount.userId.toString())
            }
            ("mindMapEditorAnalytics action:$action" +
                    "  _label:mode_mindmap" +
                    "  noteId:$noteId").logI()
        } else {
            track(action) {
                category = "mode_outline"
                label = "mode_outline"
                add(AnalyticsKey.NOTE_ID to noteId)
                add(AnalyticsKey.USER_ID to Global.accountManager().activeOrDefaultAccount.userId.toString())
            }
            ("outLineEditorAnalytics action:$action" +
                    "  _label:mode_outline" +
                    "  noteId:$noteId").logI()
        }
    }

    /**
     * For example, isMindMap true with isNote false sends click_select_external_link under
     * mindmap_editor with label mode_mindmap.
     */
    fun trackSelect(isMindMap: Boolean, isNote: Boolean, noteId: String) {
        /**
         * 选中点击链接到笔记
         */
        val selectLinkLogEvent = if (isNote) {
            "click_select_note_link"
        } else {
            "click_select_external_link"
        }

        trackMode(isMindMap, selectLinkLogEvent, noteId)
    }

    fun trackQuickLook(isMindMap: Boolean, isNote: Boolean, noteId: String) {
        /**
         * 点击快速查看链接到笔记
         */
        val quickLookLinkLogEvent = if (isNote) {
            "click_quick_look_note_link"
        } else {
            "click_quick_look_external_link"
        }
        trackMode(isMindMap, quickLookLinkLogEvent, noteId)
    }
}
