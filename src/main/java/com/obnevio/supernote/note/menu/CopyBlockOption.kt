/*
 * A menu option that copies the current content. It first logs one label, chosen by the event type
 * and, for attachments, by MIME type. It then copies, either the link text or the editor
 * selection.
 */
package com.obnevio.supernote.note.menu

import android.content.ClipData
import note.blocks.BlockType
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.util.ClipboardUtils
import com.evernote.util.MimeTypes
import com.obnevio.voicenote.R

object CopyBlockOption : MenuOption(
        R.string.copy_block,
        { _, editor, event, log ->
            if (event is BookmarkEvent) {
                log?.invoke("bookmark_bottom_copy")
            } else if (event is ShowBlockMenuEvent) {
                // ordinal 3 is a callout block, 4 a code block
                when (BlockType.fromType(event.blockType).ordinal) {
                    // Block types other than the two ordinals listed log nothing but are still
                    // copied below.
                    3 -> log?.invoke("callout_bottom_copy")
                    4 -> log?.invoke("codeblock_bottom_copy")
                }
            } else if (event is OpenAttachmentMenuEvent) {
                // An attachment that is neither audio nor video logs nothing but is still copied
                // below.
                if (MimeTypes.isAudioMime(event.mime)) {
                    log?.invoke("audio_buttom_click_copy")
                } else if (MimeTypes.isVideoMime(event.mime)) {
                    log?.invoke("video_bottom_copy")
                }
            }

            /**
             * A link event puts its href on the clipboard as plain text. Every other event,
             * including a null event, falls through to the editor copy, which does nothing when
             * editor is null.
             */
            if (event is LinkMenuEvent) {
                log?.invoke("associatednotes_bottom_copy")
                // Any exception while getting or setting the clipboard is caught and dropped, so
                // the menu action completes.
                runCatching {
                    val clipManager = ClipboardUtils.getClipboardManager(Evernote.getAppContext())
                    clipManager.setPrimaryClip(ClipData.newPlainText("Note link", event.href))
                }
            } else {
                editor?.copy()
            }
        }
)
