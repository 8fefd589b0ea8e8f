/*
 * Menu option labelled R.string.preview whose handler opens the target of a link, attachment or
 * bookmark event in the fragment. Any other event type matches no branch and does nothing. With a
 * null fragment, the log call still runs but nothing opens.
 */
package com.obnevio.supernote.note.menu

import android.net.Uri
import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.voicenote.R

object PreviewOption : MenuOption(
    R.string.preview, { fragment, visitor, event, logAction ->
        when (event) {
            is LinkMenuEvent -> {
                logAction?.invoke("associatednotes_bottom_preview")

                fragment?.openUrl(event.href)
            }
            is OpenAttachmentMenuEvent -> {
                // Only video attachments are logged; other mime types open without a log entry.
                if (MimeTypes.isVideoMime(event.mime)) {
                    logAction?.invoke("video_bottom_preview")
                }
                // The event's url string is parsed into a Uri and passed with its mime type.
                fragment?.openAttachment(Uri.parse(event.url), event.mime)
            }
            is BookmarkEvent -> {
                logAction?.invoke("bookmark_bottom_preview")

                fragment?.openUrl(event.url)
            }
        }
    }
)
