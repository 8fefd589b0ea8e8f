/*
 * Menu option labelled R.string.remove_block whose handler deletes the block at the event's pos
 * through the visitor. It handles attachment, bookmark and block-menu events, and each kind gets
 * its own log name. Other event types are ignored. With a null visitor, the log call still runs
 * but nothing is deleted.
 */
package com.obnevio.supernote.note.menu

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.voicenote.R
import note.blocks.BlockType

object RemoveBlockOption : MenuOption(
    R.string.remove_block,
    { fragment, visitor, ev, logAction ->
        when (ev) {
            is OpenAttachmentMenuEvent -> {
                // Audio is tested before video. An attachment that is neither is deleted without
                // logging.
                if (MimeTypes.isAudioMime(ev.mime)) {
                    logAction?.invoke("audio_buttom_click_delete")
                } else if (MimeTypes.isVideoMime(ev.mime)) {
                    logAction?.invoke("video_bottom_delete")
                }
                visitor?.deleteSuperNoteBlock(ev.pos)
            }
            is BookmarkEvent -> {
                logAction?.invoke("bookmark_bottom_delete")

                visitor?.deleteSuperNoteBlock(ev.pos)
            }
            is ShowBlockMenuEvent -> {
                // Only callouts and code blocks are logged. Every other type falls into the empty
                // else, and deletion below still runs.
                when (BlockType.fromType(ev.blockType)) {
                    BlockType.CALLOUT -> logAction?.invoke("callout_bottom_delete")
                    BlockType.CODE_BLOCK -> logAction?.invoke("codeblock_bottom_delete")
                    else -> {
                    }
                }
                visitor?.deleteSuperNoteBlock(ev.pos)
            }
        }
    }
)
