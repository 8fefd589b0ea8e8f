/*
 * Handles taps on mind-map node links. A bottom menu dialog offers preview, edit, delete and
 * cancel, and openLink sends the link either to a note detail web activity or to the composer,
 * then records a quick-look event. The shown menu lives in the shared linkMenu field:
 * ShowLinkMenuRunnable creates and stores it, and DismissMenuRunnable closes it and clears the
 * field. That runnable is posted to the main handler by dismissLinkMenu and after every menu tap.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.microsoft.appcenter.utils.HandlerUtils
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.logE
import com.obnevio.mindmap.toolbar.executeActionCommand
import com.obnevio.voicenote.R

/**
 * 链接相关点击处理
 */
object LinkClickHandler {

    /**
     * 链接菜单的弹窗
     */
    internal var linkMenu: LinkClickMenuDialog? = null

    /**
     * 检查是否是 链接到笔记
     */
    private fun isNoteLink(url: String?): Boolean {
        // True only for http or https urls containing the note-hub path; a null url gives false,
        // and the prefix match is case-sensitive.
        return isHttpUrl(url) && (url?.contains("notes.example/hub/note/") ?: false)
    }

    /**
     * 检查是否为Http协议链接
     */
    private fun isLinkUrl(url: String?): Boolean {
        return isHttpUrl(url)
    }

    private fun isHttpUrl(url: String?): Boolean {
        return url?.let {
            it.startsWith("https://") || it.startsWith("http://")
        } ?: false
    }

    /**
     * 隐藏菜单
     */
    fun dismissLinkMenu() {
        HandlerUtils.getMainHandler().post(DismissMenuRunnable)
    }

    /**
     * 真正隐藏菜单任务
     */
    object DismissMenuRunnable : Runnable {
        /**
         * linkMenu is cleared only when the dialog was showing; if dismiss throws, the reference
         * is dropped anyway, so the next show starts fresh.
         */
        override fun run() {
            runCatching {
                if (linkMenu?.isShowing == true) {
                    linkMenu?.dismiss()
                    linkMenu = null
                }
            }.onFailure {
                linkMenu = null
                "dismissShowingLinkMenu error".logE(it)
            }
        }
    }

    /**
     * 是一个笔记链接
     */
    fun isNoteType(openNodeLinkEvent: OpenNodeLinkEvent): Boolean =
        openNodeLinkEvent.type == "note"

    /**
     * 打开链接相关功能
     */
    fun openLink(
        fragment: MindMapFragment?,
        openNodeLinkEvent: OpenNodeLinkEvent?,
        composer: RichTextComposerCe?,
    ) {
        // A null fragment or event does nothing, and a detached fragment makes requireActivity
        // throw, which is logged. Called on the UI thread, the block runs inline inside
        // runCatching; called from another thread, only the posting is covered.
        runCatching {
            fragment?.requireActivity()?.runOnUiThread {
                openNodeLinkEvent?.run {
                    val schema = if (isNoteType(this) || isLinkUrl(url)) "" else "http://"
                    val urlString = StringBuilder()
                        .append(schema)
                        .append(url)
                        .toString()
                    if (isNoteLink(urlString)) {
                        EverHubNoteDetailWebActivity.startByUrl(fragment.hostActivity, urlString)
                    } else {
                        val realUrl = Uri.parse(urlString).normalizeScheme()
                        composer?.openLink(realUrl, false)
                    }
                    MindMapAnalytics.trackQuickLook(
                        fragment.isMindMapMode(),
                        isNoteType(this),
                        fragment.noteGuid
                    )
                }
            }
        }.onFailure {
            "openLink error".logE(it)
        }
    }

    /**
     * 链接相关菜单弹出弹窗
     */
    class LinkClickMenuDialog(
        private val mindMapFragment: MindMapFragment,
        private val composer: RichTextComposerCe?,
    ) : Dialog(mindMapFragment.requireContext(), R.style.SuperNoteFontStyleBottomDialog),
        View.OnClickListener {

        /**
         * Set before show so the preview and edit actions get the tapped link.
         */
        private var linkEvent: OpenNodeLinkEvent? = null

        fun setLinkEvent(openLinkEvent: OpenNodeLinkEvent?) {
            this.linkEvent = openLinkEvent
        }

        override fun onClick(v: View?) {
            // Every tap, including cancel, ends by posting DismissMenuRunnable, so the menu closes
            // after its action starts.
            when (v?.id) {
                R.id.tv_quick_preview -> openLink(mindMapFragment, linkEvent, composer)
                R.id.tv_edit_link -> mindMapFragment.requireActivity()
                    .runOnUiThread(ShowInsertLinkDialogTask(mindMapFragment, composer, linkEvent, null))
                R.id.tv_delete_link -> {
                    // Unlinks in the editor first, then calls the fragment's deleteLink; without a
                    // composer only the fragment call runs.
                    composer?.let {
                        it.executeActionCommand(CeCommand.MIND_MAP_UNLINK, null)
                    }
                    mindMapFragment.deleteLink()
                }
            }

            HandlerUtils.getMainHandler().post(DismissMenuRunnable)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)
            window?.run {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                attributes = attributes?.also {
                    it.width = WindowManager.LayoutParams.MATCH_PARENT
                    it.height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
            // The layout must contain these four TextViews, or the non-null assertion throws in
            // onCreate.
            findViewById<TextView>(R.id.tv_quick_preview)!!.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link)!!.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link)!!.setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener(this)
        }
    }
}
