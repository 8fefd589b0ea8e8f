/*
 * A menu option that transcribes an audio attachment inside the super note.
 */
package com.obnevio.supernote.note.menu

import app.transmit.transcribe.constant.NoteFeatureType
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.util.MimeTypes
import com.obnevio.audiotranscribe.controller.NoteTranscribeController
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.voicenote.R

object AudioTranscribeOption : MenuOption(
        R.string.audio_transcribe,
        { fragment, _, event, _ ->
            if (event is OpenAttachmentMenuEvent && fragment is SuperNoteFragment
                    && fragment.isAttachedToActivity) {
                // The attachment must also have an audio MIME type and the state "loaded". In any
                // other case nothing happens.
                if (MimeTypes.isAudioMime(event.mime) && event.state == "loaded") {
                    // The attachment hash picks which audio in the note is transcribed.
                    NoteTranscribeController(fragment, NoteFeatureType.AUDIO_SUPER_NOTE.value)
                            .transcribeInSuperNote(fragment.analyticsId, fragment.note, event.hash)
                }
            }
        }
)
