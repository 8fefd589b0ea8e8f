/*
 * Acts as the batching broadcaster for the SAMSUNG_SNOTE content class, and its drafts overwrite
 * with the latest version on conflict. The single instance is created lazily under a lock, and
 * only when the snote package was installed at class load. Otherwise getInstance returns null,
 * which leaves that content class without a handler.
 */
package com.evernote.publicinterface.broadcast

import com.evernote.Evernote
import com.evernote.common.util.AppInstaller
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.composer.draft.Draft

class SamsungNoteContentClass

private constructor() : BatchingNoteBroadcaster() {

    override fun getDraftConflictPolicy(): Draft.ConflictResponse {
        return Draft.ConflictResponse.OVERWRITE_WITH_LATEST
    }

    override fun getTargetApp(): ContentClass {
        return ContentClass.SAMSUNG_SNOTE
    }

    override fun isAvailable(): Boolean {
        return true
    }


    companion object {
        private val TAG = SamsungNoteContentClass::class.java.simpleName
        private val LOG = TaggedLogger(TAG, null)
        /**
         * Checked once, when the companion initialises, so an install after that is not seen while
         * the class stays loaded.
         */
        private val snoteInstalled = AppInstaller.isPackageInstalled(Evernote.getAppContext(), "com.samsung.android.snote")
        private var instance: SamsungNoteContentClass? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): SamsungNoteContentClass? {
            if (instance == null && Companion.snoteInstalled) {
                instance = SamsungNoteContentClass()
            }
            return instance
        }
    }
}
