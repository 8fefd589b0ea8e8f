/*
 * Initializes the note editor in two phases. doInBackground2 runs a fixed sequence of checks and
 * loading steps and returns false at the first failed check, otherwise the fragment's readiness.
 * It also stores the parsed intent and the resource map on this task. Its exceptions are logged
 * with the starting and current note GUIDs and rethrown. onNoteReady then refreshes the views and
 * hands the built content to the composer. The composer's ready callback, InitNoteReadyListener,
 * reads note, resourceMap and startEditingFlag back from this task, so it depends on
 * doInBackground2 having completed first.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.note.NoteIntentParser
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.MetaInfoLoader
import com.evernote.sync.UpsyncFailureDialogActivity
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.ErrorReporter

class InitNoteTask internal constructor(
        val fragment: NewNoteFragment,
        val intent: Intent?,
        val buildAttachments: Boolean,
        private val success: NewNoteFragment.SuccessCallback?,
        internal val startEditingFlag: Boolean) : NewNoteFragment.NoteInitCallback() {

    /**
     * Parsed from the intent and distinct from fragment.note; InitNoteReadyListener reads it.
     */
    internal var note: NoteIntentParser? = null
    /**
     * Set on each path that reaches the resource step: built from the resources, or an empty map
     * when the note has none.
     */
    internal var resourceMap: Map<*, *>? = null

    override fun doInBackground2(): Any {
        // These flags are used only in the failure log message.
        var noteCreated = false
        var draftNoteCreated = false
        // Captured before any step so that the log can show whether the GUID changed during init.
        val guid = fragment.getNoteGuid()
        try {
            // The draft lock is the one precondition that throws instead of returning false, so
            // its failure reaches the catch and is logged.
            if (!fragment.acquireDraftLock()) {
                throw Exception("Failed to acquire draft lock on guid:" + fragment.getNoteGuid())
            }

            if (!fragment.checkAccount(fragment.getAccount())) {
                return false
            }

            if (fragment.shouldCheckIntent() && fragment.handleIntentRedirect(intent)) {
                return false
            }

            // The upsync runnable runs inline, and only for notes that are not read-only.
            if (!fragment.isReadOnlyNote()) {
                UpsyncFailureDialogActivity.getUpsyncRunnable(
                    fragment.mActivity as EvernoteFragmentActivity,
                    fragment.getNoteGuid(),
                    fragment.mIsLinked
                ).run()
            }
            if (fragment.shouldAbortInit()) {
                return false
            }

            if (fragment.needsStoragePermission(intent)) {
                // Only a DENIED storage status aborts; any other status continues.
                if (PermissionHelper.getInstance().getStatus(Permission.STORAGE) === PermissionHelper.PermissionResult.DENIED) {
                    NewNoteFragment.logger.error("storage permission denied", null)
                    return false
                }
            }

            note = NoteIntentParser.fromIntent(intent)
            // Note extras in the intent also force the draft path below.
            fragment.isEditorInitialized = note!!.hasNoteExtras()

            if (fragment.shouldCreateDraft() || fragment.isEditorInitialized) {
                draftNoteCreated = fragment.createDraftNote(false)
            } else {
                noteCreated = fragment.createNote()
            }

            if (fragment.note == null) {
                return false
            }

            if (!fragment.checkDraftState(true)) {
                return false
            }
            // The notebook GUID falls back from the intent, to the draft, to the note provider.
            // Only a provider result is written into the note's meta info.
            var notebookGuid = note!!.notebookGuid
            if (notebookGuid == null) {
                notebookGuid = fragment.note!!.getDraftNotebookGuid()
            }
            if (notebookGuid == null) {
                notebookGuid = fragment.getAccount().getNoteProvider().getNotebookGuid(fragment.getNoteGuid(), fragment.mIsLinked)
                if (notebookGuid != null) {
                    fragment.note!!.getMetaInfo().setNotebookGuid(notebookGuid, fragment.mIsLinked)
                }
            }

            // Keep a notebook guid that is already set.
            if (fragment.mNotebookGuid == null) {
                fragment.mNotebookGuid = notebookGuid
            }

            fragment.mAccountInfo = fragment.loadAccountInfo(fragment.getAccount())


            // The linked notebook GUID is set only for linked notes and cleared otherwise.
            fragment.setLinkedNotebookGuid(if (fragment.mIsLinked) notebookGuid else null)

            // Reset the timing counters.
            fragment.mTimerStart = 0
            fragment.mTimerElapsed = 0

            val resources: List<DraftResource>
            if (fragment.note!!.hasResources()) {
                // Resources come from the intent's EXTRA_STREAM when present, otherwise from the
                // note.
                if (intent != null && intent.hasExtra(Intent.EXTRA_STREAM)) {
                    resources = fragment.getResourcesFromExtras(intent.extras)
                } else {
                    resources = fragment.note!!.loadResources(fragment.isCompactMode())
                }
                var attachmentSize = 0L
                // Each resource is added to the fragment's size tracking before the limit check,
                // so those additions remain even if init aborts below.
                for (data in resources) {
                    fragment.addNoteAttachmentSize2(data.mime, data.length)
                    attachmentSize += data.length
                }
                // CeNoteFragment skips this check. Other fragments show dialog 3417 and abort when
                // the summed lengths exceed 104857600.
                if (fragment !is CeNoteFragment && attachmentSize > 104857600L) {
                    fragment.betterShowDialog(3417)
                    return false
                }
                resourceMap = fragment.buildResourceMap(resources, buildAttachments)
            } else {
                resourceMap = emptyMap<Any, Any>()
            }

            // Notebook info is looked up from the GUID now held in the note's meta info.
            fragment.mMetaNotebookGuid = fragment.note!!.getMetaInfo().getNotebookGuid()
            fragment.mNotebookInfo = fragment.getAccount().getNoteProvider().lookupNotebook(
                    fragment.mMetaNotebookGuid, fragment.mIsLinked
            )

            MetaInfoLoader.loadMetaInfoInto(
                fragment.getAccount(),
                fragment.getNoteGuid(),
                fragment.getMetaInfoKey(),
                fragment.getMetaInfoType(),
                fragment.note!!.getMetaInfo(),
                false
            )

            // The result is the fragment's readiness, not a fixed true.
            return fragment.isNoteReady()
        } catch (e: Exception) {
            val currentGuid = fragment.getNoteGuid()

            NewNoteFragment.logger.error("Couldn't init note, start GUID $guid, current GUID $currentGuid, noteCreated:$noteCreated, draftNoteCreated:$draftNoteCreated", e)
            // Rethrown after logging, so the caller still sees the failure.
            throw e
        }

    }




    override fun onNoteReady() {
        try {
            // The success callback runs before any view work; a null callback is skipped.
            if (success != null) {
                success.onSuccess()
            }
            if (fragment.isCompactMode()) {
                fragment.headerView.visibility = View.GONE
            }

            fragment.refreshViews()

            val builder = fragment.note!!.getContentBuilder()
            // Editing starts when the composer calls InitNoteReadyListener, not here.
            fragment.composer.setRichText(
                builder.build(),
                InitNoteReadyListener(this))
        } catch (e: Exception) {
            // Failures are logged and reported, not rethrown.
            NewNoteFragment.logger.error("initExistingNote()", e)
            ErrorReporter.reportException(e)
        }

    }
}
