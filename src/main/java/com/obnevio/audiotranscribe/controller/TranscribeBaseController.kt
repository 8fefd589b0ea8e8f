/*
 * Base for transcription controllers that holds the optional TranscribeCallback and decides
 * whether the current note fragment may be transcribed. Subclasses set the callback and read it
 * through the protected accessors, and canTranscribe uses it to show a permission tip when it
 * refuses.
 */
package com.obnevio.audiotranscribe.controller

import app.transmit.transcribe.callback.TranscribeCallback
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.NoteHeaderView
import com.evernote.ui.cooperation.CooperationRole
import com.obnevio.voicenote.R

abstract class TranscribeBaseController(fragment: EvernoteFragment) {

    private var callback: TranscribeCallback? = null

    abstract val fragment: EvernoteFragment


    /**
     * Only an attached NewNoteFragment with a header controller can pass. A note whose composer is
     * not empty needs the co-space role extra to equal the owner role, and a missing extra counts
     * as owner. Any other note passes only if its header is a NoteHeaderView that reports
     * isOwnShare. Other fragments get false with no tip.
     */
    protected open fun canTranscribe() : Boolean {
        if (fragment is NewNoteFragment<*>) {
            val noteFragment = fragment as NewNoteFragment<*>
            if (!noteFragment.isDetached && noteFragment.headerController != null) {
                if (noteFragment.richTextComposer?.isEmpty == false) {
                    if (noteFragment.activity?.intent?.getIntExtra("CO_SPACE_ROLE", CooperationRole.OWNER.role) == CooperationRole.OWNER.role) {
                        return true
                    }
                    else {
                        callback?.showPermissionTip(fragment.getString(R.string.only_owner_of_space_can_transcribe))
                        return false
                    }
                } else if ((noteFragment.headerController as? NoteHeaderView)?.isOwnShare() == true) {
                    return true
                }
                // Reached when the composer is empty or missing and the note is not the user's own
                // share.
                callback?.showPermissionTip(fragment.getString(R.string.only_owner_of_note_can_transcribe))
            }
        }
        return false
    }

    protected fun getCallback() = callback

    protected fun setCallback(callback: TranscribeCallback?) {
        this.callback = callback
    }


}
