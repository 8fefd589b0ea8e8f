/*
 * Shows one popup of node actions above a mind map node and keeps it in place while the layout
 * scrolls. showNodeClickMenuOnUi runs on the UI thread: it first dismisses any current popup
 * through DismissMenuRunnable, then inflates, positions and shows the new one, saving its screen
 * position in menuX and menuY. updateMenuOnScroll reads and rewrites those fields to slide the
 * popup vertically. DismissMenuRunnable clears the popup and both fields together. Item taps go to
 * NodeItemClickListener, which posts the dismissal through dismissOnMainThread.
 */
package com.obnevio.mindmap.menu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.util.Log
import androidx.core.view.children
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.voicenote.R
import com.evernote.util.CommonUtils
import com.microsoft.appcenter.utils.HandlerUtils
import org.jetbrains.anko.runOnUiThread
import logging.core.Logger
import kotlin.math.roundToInt

/**
 * Holds one popup at a time; every field is written on the main thread via runOnUiThread or
 * main thread handler.
 */
object NodeClickMenu {

    /**
     * Null until a popup is shown and again after DismissMenuRunnable clears it.
     */
    private var menuWindow: PopupWindow? = null

    // Position the menu was last shown at, used to move it when the layout scrolls
    private var menuX: Int? = null
    private var menuY: Int? = null

    /**
     * x and y are node coordinates relative to v; offsetX and offsetY are v's on-screen location,
     * added only after clamping.
     */
    private fun showNodeClickMenu(
        v: View,
        editor: RichTextComposerCe,
        x: Double,
        offsetX: Int,
        y: Double,
        offsetY: Int,
        nodeWidth: Double,
        canCut: Boolean?
    ) {
        val menuView = LayoutInflater.from(v.context)
            .inflate(R.layout.menu_mind_map_node_click, null)
        val cutView = menuView.findViewById<View>(R.id.tv_cut)!!
        // Cut is shown only when canCut is exactly true; null hides it like false.
        if (true == canCut) {
            cutView.visibility = View.VISIBLE
        } else {
            cutView.visibility = View.GONE
        }
        // Measuring with unspecified specs gives the menu's natural size, which the centring and
        // height math below need before layout.
        menuView.measure(0, 0)

        // Center the menu horizontally on the node and place it above the node, never past the top-left
        val menuX = (x - menuView.measuredWidth / 2 + nodeWidth / 2).let {
            // Example: node x=10, nodeWidth=40 and a 100 px menu give 10 - 50 + 20 = -20, clamped
            // to 0.
            if (it < 0) {
                0.toDouble()
            } else {
                it
            }
        }
        // Example: y=30, a 15 px gap and a 60 px menu give 30 - 75 = -45, clamped to 0.
        val menuY = (y - (CommonUtils.dpToPx(v.context, 5f) + menuView.measuredHeight)).let {
            if (it < 0) {
                0.toDouble()
            } else {
                it
            }
        }

        // Only direct TextView children of a LinearLayout root get the listener; any other root
        // leaves the items without handlers.
        if (menuView is LinearLayout) {
            menuView.children.filter {
                it is TextView
            }.forEach {
                (it as TextView).setOnClickListener(
                    NodeItemClickListener(
                        editor
                    )
                )
            }
        }

        // Because clamping happened first, the lower limit is v's top-left corner, not the screen
        // edge.
        val showingX = (menuX + offsetX).roundToInt()
        val showingY = (menuY + offsetY).roundToInt()
        val msg = "showNodeClickPopupMenu: " +
                "x-${v.x} ;y-${v.y}; " +
                "showingX-$showingX;showingY-$showingY"
        if (!Evernote.isReleaseBuild()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + msg)
            }
        }

        menuWindow = PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Kept in screen terms so updateMenuOnScroll can shift the popup without the node's
        // coordinates.
        NodeClickMenu.menuX = showingX
        NodeClickMenu.menuY = showingY
        menuWindow?.showAtLocation(v, Gravity.NO_GRAVITY, showingX, showingY)
    }

    /**
     * Dismisses the showing menu on the main thread
     */
    fun dismissOnMainThread() {
        HandlerUtils.getMainHandler().post(DismissMenuRunnable)
    }

    fun showNodeClickMenuOnUi(
        v: View,
        editor: RichTextComposerCe,
        nodeX: Double,
        nodeY: Double,
        nodeWidth: Double,
        canCut: Boolean?,
        onDismissListener: PopupWindow.OnDismissListener
    ) {
        // Does nothing when v has no context.
        v.context?.runOnUiThread {
            try {
                // Already on the main thread, so the old menu is dismissed before the new one is
                // shown.
                DismissMenuRunnable.run()
                val location = IntArray(2)
                v.getLocationOnScreen(location)
                val offsetX = location[0]
                val offsetY = location[1]
                showNodeClickMenu(v, editor, nodeX, offsetX, nodeY, offsetY, nodeWidth, canCut)
                // Set after showing, so the listener is attached only when showNodeClickMenu
                // finished without throwing.
                menuWindow?.setOnDismissListener(onDismissListener)
            } catch (e: Throwable) {
                // Any failure while dismissing, building or showing is swallowed and logged only
                // outside release builds.
                if (!Evernote.isReleaseBuild()) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, e, "mind map log :" + "showNodeClickMenu error")
                    }
                }
            }
        }
    }

    /**
     * When scroll the parent-layout, if node click menu showing now, need update
     *
     * @param offsetY (The value passed is the distance that needs to be scrolled up this time)
     * -offsetY：the layout going down
     * +offsetY：the layout going up
     */
    fun updateMenuOnScroll(offsetY: Int) {
        val msg = "updateNodeClickMenuWhenScroll :  isShowing:${menuWindow?.isShowing} offsetY-$offsetY"
        if (!Evernote.isReleaseBuild()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + msg)
            }
        }
        // A scroll is ignored unless the popup is visible and its position was recorded.
        if (menuWindow?.isShowing == true && menuX != null && menuY != null) {
            val x = menuX ?: 0
            val y = menuY ?: 0
            val positionMsg = "updateNodeClickMenuWhenScroll :  x-$menuX y-$menuY offsetY-$offsetY"
            if (!Evernote.isReleaseBuild()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + positionMsg)
                }
            }
            // Example: menu at y=400 with offsetY=50 (layout going up) moves to 350; x, width and
            // height stay the same.
            menuWindow?.update(x, y - offsetY, menuWindow?.width ?: 0, menuWindow?.height ?: 0)
            // Saving the new y lets each scroll build on the last one rather than on the first
            // position.
            menuY = y - offsetY
        }
    }

    /**
     * One shared Runnable, both posted by dismissOnMainThread and called directly from
     * showNodeClickMenuOnUi.
     */
    private object DismissMenuRunnable : Runnable {
        override fun run() {
            try {
                // A popup that is already hidden is left alone and its fields are kept.
                if (menuWindow?.isShowing == true) {
                    menuWindow?.dismiss()
                    menuWindow = null
                    menuX = null
                    menuY = null
                }
            } catch (e: Throwable) {
                // Fields are cleared even on failure so updateMenuOnScroll stops moving the broken
                // popup.
                menuWindow = null
                menuX = null
                menuY = null
                if (!Evernote.isReleaseBuild()) {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, e, "mind map log :" + "dismissShowingNodeMenu error")
                    }
                }
            }
        }
    }
}
