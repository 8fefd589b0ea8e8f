/*
 * Turns a tap on a node-menu item into an editor command: the view id picks paste, copy or cut,
 * and any other id picks edit. After sending the command through executeActionCommand it dismisses
 * the guide and posts the menu's dismissal to the main thread.
 */
package com.obnevio.mindmap.menu

import android.view.View
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand as CeJavascriptCommand
import com.obnevio.mindmap.guide.GuideHelper
import com.obnevio.mindmap.toolbar.executeActionCommand
import com.obnevio.voicenote.R
import logging.core.Logger

internal class NodeItemClickListener(private val editor: RichTextComposerCe) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every TextView child of the menu gets this listener, so an unmatched id still sends the
        // edit command.
        val command =
            when (v.id) {
                R.id.tv_paste -> CeJavascriptCommand.MIND_MAP_PASTE_NODE
                R.id.tv_copy -> CeJavascriptCommand.MIND_MAP_COPY_NODE
                R.id.tv_cut -> CeJavascriptCommand.MIND_MAP_CUT_NODE
                else -> CeJavascriptCommand.MIND_MAP_EDIT_NODE
            }
        val msg = "showNodeClickPopupMenu click $command"
        if (!Evernote.isReleaseBuild()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "yx_bluetooth" + "mind map log :" + msg)
            }
        }

        editor.executeActionCommand(command, null)
        GuideHelper.dismissGuide()
        NodeClickMenu.dismissOnMainThread()
    }
}
