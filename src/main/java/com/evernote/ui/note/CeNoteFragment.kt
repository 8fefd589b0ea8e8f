package com.evernote.ui.note

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.save.SaveResult
import com.evernote.shared.metrics.analytics.AnalyticsKey
import com.evernote.ui.NewNoteFragment
import com.evernote.util.MimeTypes
import com.obnevio.voicenote.R
import java.io.IOException
import java.util.HashMap
import java.util.Objects

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>() {

    private inner class NoteLockSaveCallback : SaveAbortCallback() {

        override fun onSaved() {
            // The reload and lock release are posted to the handler, so they run after onSaved
            // returns rather than inside the save callback.
            mHandler.post(LockTimeoutRunnable())
        }

        private fun releaseNoteLock() {
            if (account.noteLockManager().isLocked(guid)) {
                LOG.debug("lock:note lock time out -- releasing the lock", null)
                cancelPendingLayout()
                account.noteLockManager().removeLockCount(guid)
                val ln = account.noteLockManager()
                val noteGuid = guid
                ln.releaseLock(noteGuid, linkedNotebookGuid, isLinkedNotebook, null)
            }
        }

        /**
         * An empty or unchanged note means nothing was saved, so the fragment leaves edit mode and
         * releases the lock directly. A null result falls back to the base handling.
         */
        override fun onSyncResult(result: SaveResult?) {
            LOG.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
            if (Objects.nonNull(result)) {
                val lockingError =
                    (result?.error == SaveResult.SaveError.ERROR_EMPTY_NOTE || result?.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED)
                if (lockingError) {
                    exitEditMode()
                    releaseNoteLock()
                }
            } else {
                super.onSyncResult(result)
            }
        }

        private inner class LockTimeoutRunnable : Runnable {

            override fun run() {
                try {
                    LOG.debug("lock:handleNoteLockTimeout(): setRichTextFromNote", null)
                    // If this reload fails, the IOException is only logged, and edit mode is still
                    // exited and the lock released below.
                    setRichTextFromNote2(getAttachmentMap(note?.resources()), false)
                } catch (e: IOException) {
                    LOG.error("lock:failed to exit edit mode", e)
                }
                exitEditMode()
                releaseNoteLock()
            }
        }
    }

    private inner class AttachmentActionCallback : AttachmentClickHandler() {

        override fun onAttachmentClicked(attachment: Attachment, editOption: Boolean): Boolean {
            this@CeNoteFragment.attachment = attachment

            // When isCollapsible is true, the click is consumed and no viewer opens.
            if (isCollapsible) {
                return true
            }

            if (MimeTypes.isSupportedImage(attachment.mimeType)) {
                viewAttachment3(this@CeNoteFragment.attachment, true, editOption)
            } else if (!attachment.hasImageDimensions() && MimeTypes.canEditUri(null, this@CeNoteFragment.attachment.mimeType)) {
                viewAttachment2(this@CeNoteFragment.attachment, editOption)
            } else {
                viewAttachment3(this@CeNoteFragment.attachment, true, false)
            }

            return true
        }
    }

    private inner class ContentDirtyChecker : DraftCallbacks() {

        override fun isContentChanged(): Boolean {
            // Only if the base check finds no change does this ask the composer. blockingGet waits
            // on the caller's thread until the composer answers.
            return if (super.isContentChanged()) {
                true
            } else {
                LOG.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true", null)
                return (composer as RichTextComposerCe).verifyDirtyStateRx().blockingGet() as Boolean
            }
        }
    }

    private inner class FinishAfterSaveCallback : SaveAbortCallback() {

        override fun onSaved() {
            finishEditing()
        }

        override fun onSyncResult(result: SaveResult?) {
            if (Objects.nonNull(result)) {
                when {
                    // An unchanged note just finishes editing. An empty note closes the activity
                    // instead. A null result is handled the same way as a successful save.
                    result?.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED -> finishEditing()
                    result?.error == SaveResult.SaveError.ERROR_EMPTY_NOTE -> finishActivity()
                    else -> super.onSyncResult(result)
                }
            } else {
                finishEditing()
            }
        }

        override fun onSyncCancelled() {
            finishEditing()
        }
    }

    class DuplicateNoteTask private constructor() {

        var flag: Int = 0
        internal lateinit var fragment: CeNoteFragment
        internal lateinit var guid: String
        internal lateinit var body: String
        internal lateinit var title: String
        var subject: String? = null

        /**
         * This constructor always sets flag to 1, and the subject takes the note's first line.
         */
        constructor(param: CeNoteFragment, guid: String, firstLine: String, title: String, contents: String) : this() {
            fragment = param
            this.guid = guid
            this.flag = 1
            this.title = title
            subject = firstLine
            body = contents
        }

    }

    internal class DeferredDuplicateRunnable(private val task: DuplicateNoteTask) : Runnable {
        override fun run() {
            // The duplicate is made later through the fragment captured in the task, so the
            // fragment must still be usable when this runs.
            task.fragment.duplicateNote(task.guid, task.flag, task.title, task.subject, task.body)
        }
    }

    private inner class NoteIdMap : HashMap<AnalyticsKey, String>() {

        init {
            this[AnalyticsKey.NOTE_ID] = guid
        }
    }

    private inner class SaveTask(private val action: Runnable?) : BackgroundTask() {

        override fun runInBackground(): Any {
            prepareSave()
            // createDraft runs inside draftLock so that concurrent saves cannot each see a null
            // draft and create two.
            synchronized(draftLock) {
                if (draft == null) {
                    createDraft(false)
                }
            }
            return true
        }

        override fun onNoteReady() {
            action?.run()
        }
    }

    private inner class ShareSaveCallback(private val action: Runnable) : SaveAbortCallback() {

        override fun onSyncEnded() {
            LOG.debug("onNoteShareClicked::onBgSyncAborted", null)
            // If the note is not synced yet, the user is asked to try again. If it is empty,
            // sharing stops with a message. If it is unchanged, the share action runs without a
            // save.
            if (isNoteSynced()) {
                finishSync()
            } else {
                super.onSyncEnded()
                com.evernote.util.ToastUtils.show(R.string.note_not_synced_try_again)
            }
        }

        override fun onSyncResult(result: SaveResult?) {
            LOG.debug("onNoteShareClicked::onSaveAborted", null)
            if (Objects.nonNull(result)) {
                if (result?.error == SaveResult.SaveError.ERROR_EMPTY_NOTE) {
                    dismissProgress()
                    com.evernote.util.ToastUtils.show(R.string.note_is_empty_share)
                } else if (result?.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                    action.run()
                }
            } else {
                super.onSyncResult(result)
            }
        }

    }

    private open inner class SaveAbortCallback {

        /**
         * By default, every outcome except onSyncEnded ends editing. Subclasses override only the
         * cases that need different handling.
         */
        open fun onSaved() {
            finishEditing()
        }

        open fun onSyncResult(result: SaveResult?) {
            finishEditing()
        }

        open fun onSyncEnded() {
            // Do nothing
        }

        open fun onSyncCancelled() {
            finishEditing()
        }

        fun dismissProgress() {
        }

        fun finishSync() {
        }
    }
}
