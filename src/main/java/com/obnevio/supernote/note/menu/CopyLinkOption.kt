/*
 * A menu option that acts only on bookmark events. It logs the click and puts the bookmark URL on
 * the clipboard as plain text.
 */
package com.obnevio.supernote.note.menu

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.util.ClipboardUtils
import com.obnevio.voicenote.R

object CopyLinkOption : MenuOption(
        R.string.copy_link,
        { _, _, event, log ->
            if (event is BookmarkEvent) {
                log?.invoke("bookmark_bottom_copylink")
                val clipManager = ClipboardUtils.getClipboardManager(Evernote.getAppContext())
                clipManager.setPrimaryClip(ClipData.newPlainText("Bookmark link", event.url))
            }
        }
)
