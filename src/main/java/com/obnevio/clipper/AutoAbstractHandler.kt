package com.obnevio.clipper

import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.publicinterface.broadcast.NoteBroadcaster

/**
 * Handler of the auto-summary content class (AUTO_ABSTRACT): a conflicting draft of such a note gives way
 * to the latest copy, as the other app-owned content classes do.
 */
class AutoAbstractHandler private constructor() : NoteBroadcaster() {

    override fun getDraftConflictPolicy(): Draft.ConflictResponse = Draft.ConflictResponse.OVERWRITE_WITH_LATEST

    override fun getTargetApp(): ContentClass = ContentClass.AUTO_ABSTRACT

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy { AutoAbstractHandler() }

        @JvmStatic
        fun getInstance(): AutoAbstractHandler = instance
    }
}
