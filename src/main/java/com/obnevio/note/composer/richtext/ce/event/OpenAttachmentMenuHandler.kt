/*
 * Shows a SuperNoteFragment's block menu for an attachment, picking the menu from the event's MIME
 * type: audio, video or any other attachment. Audio gets the transcribe menu only if the active or
 * default account is logged in and its session allows audio transcription. Fragments of other
 * types get no menu.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.MimeTypes
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.menu.BlockMenuType

class OpenAttachmentMenuHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean {
        return ceEvent is OpenAttachmentMenuEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        when (ceEvent) {
            is OpenAttachmentMenuEvent -> {
                if(context.fragment is SuperNoteFragment){
                    // The first matching branch wins, so audio is tested before video.
                    val blockMenuType = when {
                        MimeTypes.isAudioMime(ceEvent.mime) -> {
                            val transcribe = GlobalServices.accountManager().activeOrDefaultAccount.let {
                                // Logged-out accounts skip sessionInfo and get the plain AUDIO
                                // menu.
                                if (it.isLoggedIn()) {
                                    it.sessionInfo.canTranscribeAudio()
                                } else
                                    false
                            }
                            if (transcribe) BlockMenuType.AUDIO_TRANSCRIBE else BlockMenuType.AUDIO
                        }
                        MimeTypes.isVideoMime(ceEvent.mime) -> {
                            BlockMenuType.VIDEO
                        }
                        else -> {
                            BlockMenuType.ATTACHMENT_IN_NOTE
                        }
                    }
                    // The event is passed along with the menu options.
                    context.fragment.showBlockMenu( blockMenuType.options, ceEvent)
                }

            }
        }
    }
}
