package com.obnevio.mindmap

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.exec
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.mindmap.link.LinkClickHandler
import com.obnevio.mindmap.menu.NodeClickMenu
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import kotlinx.coroutines.launch

/**
 * The editor of a mind map note: the CE editor draws the map (as a tree or as an outline), and the
 * map's events come here, to the node menu, the link menus, the paywall and the toolbar's state.
 */
open class MindMapFragment : CeNoteFragment() {

    val viewModel: MindMapViewModel by lazy { ViewModelProvider(this).get(MindMapViewModel::class.java) }

    /** The menu of a tapped node is showing. */
    private var nodeMenuShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscriptions end with this screen (CommonEventHandler drops them on its destruction).
        CommonEventHandler.subscribe(MindMapModeChangedEvent::class.java, this).addListener(ModeChangedHandler(this))
        CommonEventHandler.subscribe(NodeClickEvent::class.java, this).addListener(NodeClickHandler(this))
        CommonEventHandler.subscribe(OpenNodeLinkEvent::class.java, this).addListener(OpenNodeLinkHandler(this))
        CommonEventHandler.subscribe(MindMapPayWallEvent::class.java, this).addListener(PayWallEventHandler(this))
        CommonEventHandler.subscribe(MindMapToolbarStatusEvent::class.java, this).addListener(ToolbarStatusHandler(this))
    }

    override fun onEditorReady() {
        super.onEditorReady()
        // A touch anywhere in the map closes the menu of the node tapped before.
        richTextComposer?.webView?.setOnTouchListener(NodeMenuDismissTouchListener)
    }

    /**
     * The editor has set up the map: it learns the user's plan, and shows the map in the mode kept
     * for this note (or the plan's default).
     */
    fun onSetupDone() {
        val mode = currentMode(requireContext(), account, noteGuid)
        lifecycleScope.launch {
            InjectUserTypeCoroutine(this@MindMapFragment).invokeSuspend()
            val value = if (mode == MindMapMode2.MIND) MindMapMode.MINDMAP.value else MindMapMode.OUTLINE.value
            richTextComposer?.editorBridge?.exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE, cmdStringValue = "'$value'")
        }
    }

    /** The map switched between tree and outline: the menus placed on the old layout close. */
    fun onModeChanged() {
        if (nodeMenuShowing) {
            NodeClickMenu.dismissOnMainThread()
        }
        LinkClickHandler.dismissLinkMenu()
    }

    /** Shows the menu of a tapped node at its place in the map (nothing without a place). */
    fun showNodeClickMenu(left: Double?, top: Double?, width: Double?, isEditable: Boolean?) {
        activity?.runOnUiThread(NodeClickRunnable(this, left, top, width, isEditable))
    }

    fun setNodeMenuShowing(showing: Boolean) {
        nodeMenuShowing = showing
    }

    /** The user can change the map: a node's link then opens its menu instead of the link. */
    fun isEditing(): Boolean = isEditingEnabled

    fun isMindMapMode(): Boolean = viewModel.modeLiveData.value == MindMapMode.MINDMAP

    /** The note that a paywall shown from this map is tracked for ("" while a new note has no guid yet). */
    fun getPayWallSource(): String = noteGuid ?: ""

    /** The selected node's link was removed: the toolbar no longer offers it. */
    fun deleteLink() {
        viewModel.linkEventsLiveData.value = Pair(null, viewModel.linkEventsLiveData.value?.second)
    }
}
