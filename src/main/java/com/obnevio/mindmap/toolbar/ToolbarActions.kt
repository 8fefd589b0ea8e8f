package com.obnevio.mindmap.toolbar

import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.CeJavascriptCommand

/**
 * Runs a mind map command (a node's copy, cut, paste, edit, a link's creation or removal) in the
 * editor, with its data as the command's raw value; nothing runs before the editor's bridge exists.
 */
fun RichTextComposerCe.executeActionCommand(command: CeJavascriptCommand.CeCommand, data: String?) {
    val builder = CeJavascriptCommand.Builder(command)
    data?.let { builder.setRawData(it) }
    editorBridge?.execCommand(builder, false, null)
}
