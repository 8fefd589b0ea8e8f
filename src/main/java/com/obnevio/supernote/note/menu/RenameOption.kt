/*
 * Menu option labelled R.string.rename that acts only on attachment events. It logs audio or video
 * by mime type, then hands the event's hash, reference and filename to the fragment.
 */
package com.obnevio.supernote.note.menu

import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.voicenote.R

object RenameOption : MenuOption(
    R.string.rename,
    { fragment, visitor, ev, logAction ->
        if (ev is OpenAttachmentMenuEvent) {
            if (MimeTypes.isAudioMime(ev.mime)) {
                logAction?.invoke("audio_buttom_click_rename")
            } else if (MimeTypes.isVideoMime(ev.mime)) {
                logAction?.invoke("video_bottom_rename")
            }
            // runCatching discards any exception from this call, so a failure is silent.
            runCatching {
                fragment?.insertBlockOnMainThread(ev.hash, ev.reference, ev.filename)
            }
        }
    }
)
