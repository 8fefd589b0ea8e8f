package com.obnevio.clipper

import com.evernote.note.composer.draft.Draft
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.publicinterface.broadcast.NoteBroadcaster

/**
 * Handler of the clipped-post content class (WECHAT_CLIP_POST): a conflicting draft of such a note gives way
 * to the latest copy, as the other app-owned content classes do.
 */
class ClipPostHandler private constructor() : NoteBroadcaster() {

    override fun getDraftConflictPolicy(): Draft.ConflictResponse = Draft.ConflictResponse.OVERWRITE_WITH_LATEST

    override fun getTargetApp(): ContentClass = ContentClass.WECHAT_CLIP_POST

    companion object {
        @get:JvmName("lazyInstance")
        private val instance by lazy { ClipPostHandler() }

        @JvmStatic
        fun getInstance(): ClipPostHandler = instance
    }
}
