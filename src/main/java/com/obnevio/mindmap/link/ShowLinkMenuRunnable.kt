/*
 * Replaces any shown link menu with a new one. The old dialog is dismissed, a new
 * LinkClickMenuDialog is stored in linkMenu, and the event is attached before show so its actions
 * can use it; any failure is logged.
 */
package com.obnevio.mindmap.link

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.logE

/**
 * 执行显示弹窗的任务
 */
class ShowLinkMenuRunnable(
    private val fragment: MindMapFragment,
    private val composer: RichTextComposerCe?,
    private val linkEvent: OpenNodeLinkEvent?
) : Runnable {
    override fun run() {
        runCatching {
            // Already on the main thread, so the old menu is dismissed before the new one is shown.
            LinkClickHandler.DismissMenuRunnable.run()
            // No dialog is created when the fragment has no context.
            fragment.context?.let {
                LinkClickHandler.linkMenu = LinkClickHandler.LinkClickMenuDialog(fragment, composer)
                LinkClickHandler.linkMenu?.apply {
                    setLinkEvent(linkEvent)
                    show()
                }
            }
        }.onFailure {
            "showLinkClickMenu error".logE(it)
        }
    }
}
