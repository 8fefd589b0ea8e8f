/*
 * Turns sync progress into two outputs: a sealed family of event objects, each of which can build
 * an Intent carrying its data as extras, and, for those implementing ProgressSource, a SyncStatus
 * for progress display. The base constructor reads the application context once, and each
 * subtype's progressNotification is computed eagerly from it when the event is constructed, so
 * string resources and network state are read at creation time rather than when the status is
 * consumed. All subtype constructors are internal, so events can only be created inside this
 * module. Action names and extra keys are shared through the companion object, so receivers must
 * read the same constants the producers write.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.SyncStatus
import com.obnevio.voicenote.R

/**
 * Each subtype overrides account with its own constructor property; isQuiet is never overridden
 * and is true only for SyncError and SyncDone, which pass it to this constructor explicitly.
 */
sealed class SyncEvent(
    open val account: AbstractAccount,
    open val isQuiet: Boolean = false
) {
    /**
     * Base-class property initializers run before subclass initializers, so appContext is already
     * set when a subtype's eager progressNotification initializer calls getString on it.
     */
    protected val appContext: Context = Evernote.getAppContext()
    /**
     * Returns null when an event has nothing to broadcast, as LinkedNotebookUpdated and
     * AccountSyncCompleted do, so callers must handle a null Intent.
     */
    abstract fun createIntent(): Intent?
    interface ProgressSource {
        // Implemented as a val built in each subtype's initializer, so reading it repeatedly
        // returns the same SyncStatus computed when the event was constructed.
        val progressNotification: SyncStatus
    }

    data class SyncStarted internal constructor(
        override val account: AbstractAccount
    ) : SyncEvent(account), ProgressSource {
        /**
         * Only the account and message are given, so the remaining SyncStatus parameters keep
         * their defaults.
         */
        override val progressNotification: SyncStatus =
            SyncStatus(account, statusMsg = appContext.getString(R.string.sync_started))

        override fun createIntent() = Intent(EVENT_SYNC_STARTED)
    }

    data class MetadataDone internal constructor(
        override val account: AbstractAccount,
        private val firstSync: Boolean
    ) : SyncEvent(account), ProgressSource {
        /**
         * firstSync picks between two message resources; the same flag also travels in the Intent
         * under EXTRA_IS_FIRST_SYNC.
         */
        override val progressNotification: SyncStatus =
            SyncStatus(account, statusMsg = appContext.getString(if (firstSync)
                    R.string.sync_meta_complete
                else
                    R.string.headers_downloaded))

        override fun createIntent() = Intent(EVENT_METADATA_DONE)
            .putExtra(EXTRA_IS_FIRST_SYNC, firstSync)
    }

    data class NoteUploaded internal constructor(
        override val account: AbstractAccount,
        private val guid: String,
        private val oldGuid: String,
        private val title: String?,
        private val usn: Int,
        private val index: Int,
        private val count: Int,
        private val noteType: Int,
        private val linkedNotebookGuid: String?,
        private val contentClass: String?,
        private val hash: String?,
        private val editable: Boolean,
        private val noteResourcesUpdated: Boolean,
        private val active: Boolean,
        private val notebookGuid: String?
    ) : SyncEvent(account), ProgressSource {
        // Progress is only shown once more than two notes are being uploaded
        override val progressNotification: SyncStatus = if (index == -1 || count <= 2) {
            // Taken when index is -1 or count is 2 or less: progress and the second SyncStatus
            // argument are both 0 and the message names the note title.
            SyncStatus(account, 0, 0, statusMsg = appContext.getString(R.string.uploading_notes, title))
        } else {
            // Integer division truncates; for example index 1 of count 3 gives 33, and index 3 of
            // count 4 gives 75.
            val percentage = index * 100 / count
            // Reached once index equals or exceeds count; for example index 4 of count 4 gives
            // 100, which switches the message to notes_uploaded and the second argument to 2
            // instead of 0.
            if (percentage >= 100) {
                SyncStatus(account, percentage, 2,
                    statusMsg = appContext.getString(R.string.notes_uploaded))
            } else
                SyncStatus(account, percentage, 0,
                    statusMsg = appContext.getString(R.string.uploading_notes, title))
        }

        override fun createIntent(): Intent? {
            // The action depends on active: an inactive note is broadcast as EVENT_NOTE_DELETED
            // with the same extras. Nullable strings such as title are put even when null.
            return Intent(if (active) EVENT_NOTE_UPLOADED else EVENT_NOTE_DELETED)
                .putExtra(EXTRA_GUID, guid)
                .putExtra(EXTRA_NOTE_OLD_GUID, oldGuid)
                .putExtra(EXTRA_NOTE_NAME, title)
                .putExtra(EXTRA_USN, usn)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_COUNT, count)
                .putExtra(EXTRA_NOTE_TYPE, noteType)
                .putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
                .putExtra(EXTRA_CONTENT_CLASS, contentClass)
                .putExtra(EXTRA_HASH, hash)
                .putExtra(EXTRA_IS_EDITABLE, editable)
                .putExtra(EXTRA_NOTE_RESOURCES_UPDATED, noteResourcesUpdated)
                .putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
        }
    }

    data class PlaceDone internal constructor(
        override val account: AbstractAccount,
        private val index: Int,
        private val count: Int
    ) : SyncEvent(account), ProgressSource {

        /**
         * The count <= 0 check keeps the division below from dividing by zero, and index -1 means
         * there is no position to report; either case yields a status with only the account.
         */
        override val progressNotification: SyncStatus = if (index == -1 || count <= 0 ) {
            SyncStatus(account)
        } else
            SyncStatus(account, index * 100 / count,
                statusMsg = appContext.getString(R.string.downloading_location))

        override fun createIntent() = Intent(EVENT_PLACE_DONE)
            .putExtra(EXTRA_INDEX, index)
            .putExtra(EXTRA_COUNT, count)
    }

    data class ResourceDone internal constructor(
        override val account: AbstractAccount,
        private val guid: String,
        private val noteGuid: String,
        private val usn: Int,
        private val index: Int,
        private val count: Int,
        private val notebookName: String?,
        val notebookGuid: String?,
        val linkedNotebookGuid: String?
    ) : SyncEvent(account), ProgressSource {
        /**
         * The message always starts as the attachment-download string; the notebook name is folded
         * in only when there is valid progress and the name is not blank.
         */
        override val progressNotification: SyncStatus = run {
            var status: String? = appContext
                .getString(R.string.notebook_downloading_attachments)
            if (index != -1 && count > 0) {
                if (!notebookName.isNullOrBlank()) {
                    // Wraps the base message and notebook name into the sync_status format, so the
                    // earlier status value becomes the first format argument.
                    status = appContext
                        .getString(R.string.sync_status, status, notebookName)
                }
            }
            // Uses the same guard as the block above, so without valid progress the status keeps
            // the plain message and omits a percentage; for example index 5 of count 20 gives 25.
            if (index == -1 || count <= 0) {
                SyncStatus(account, statusMsg = status)
            } else SyncStatus(account, index * 100 / count, statusMsg = status)
        }

        override fun createIntent(): Intent? {
            // guid goes in under EXTRA_RESOURCE_GUID, whose value matches the generic "guid" key,
            // while the owning note uses the separate note_guid key.
            val intent = Intent(EVENT_RESOURCE_DONE).putExtra(EXTRA_RESOURCE_GUID, guid).putExtra(EXTRA_NOTE_GUID, noteGuid).putExtra(
                EXTRA_USN,
                usn
            ).putExtra(EXTRA_INDEX, index).putExtra(EXTRA_COUNT, count)
            // Each nullable value is added only when present, so receivers see a missing extra
            // rather than an explicit null.
            if (notebookName != null) {
                intent.putExtra(EXTRA_NOTEBOOK_NAME, notebookName)
            }
            if (notebookGuid != null) {
                intent.putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
            }
            if (linkedNotebookGuid != null) {
                intent.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
            }
            return intent
        }
    }

    data class ContentDone internal constructor(
        override val account: AbstractAccount,
        private val guid: String,
        private val usn: Int,
        private val index: Int,
        private val count: Int,
        private val title: String?,
        val notebookGuid: String?,
        private val notebookName: String?,
        val linkedNotebookGuid: String?,
        private val taskType: Int
    ) : SyncEvent(account), ProgressSource {
        /**
         * Without valid progress the status carries only the account, and taskType is ignored.
         */
        override val progressNotification: SyncStatus = if (index == -1 || count <= 0) {
            SyncStatus(account)
        } else {
            var percentage: Int
            // Starts empty so a task type other than 1 or 2 leaves no download message, though a
            // notebook name can still be formatted in below.
            var status = ""
            // Task type 1 downloads note text, 2 downloads snippets
            when (taskType) {
                // Per the existing note, 1 is note text; for example index 3 of count 12 gives 25.
                1 -> {
                    status = appContext.getString(R.string.notebook_downloading_text)
                    percentage = index * 100 / count
                }
                2 -> {
                    status = appContext.getString(R.string.notebook_downloading_snippets)
                    percentage = index * 100 / count
                }
                else -> {
                    // Any other task type reports -1 as the percentage rather than computing one.
                    percentage = -1
                }
            }
            if (!notebookName.isNullOrBlank()) {
                // Uses String.format on the raw resource instead of getString with arguments; with
                // an unknown task type the first argument is the empty status.
                status = String.format(appContext.getString(R.string.sync_status), status, notebookName)
            }

            // Only the percentage and message are set; the remaining SyncStatus parameters keep
            // their defaults.
            SyncStatus(account, percentage, statusMsg = status)
        }

        override fun createIntent(): Intent? {
            val intent = Intent(EVENT_CONTENT_DONE)
                .putExtra(EXTRA_GUID, guid)
                .putExtra(EXTRA_NOTE_NAME, title)
                .putExtra(EXTRA_USN, usn)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_COUNT, count)
            if (notebookGuid != null) {
                intent.putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
            }
            if (notebookName != null) {
                intent.putExtra(EXTRA_NOTEBOOK_NAME, notebookName)
            }
            if (linkedNotebookGuid != null) {
                intent.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
            }
            // A negative taskType omits the extra, so receivers must treat a missing task_type as
            // no task type.
            if (taskType >= 0) {
                intent.putExtra(EXTRA_TASK_TYPE, taskType)
            }
            return intent
        }
    }

    /**
     * Does not implement ProgressSource, so it produces an Intent but no progress status.
     */
    data class ResourceUploaded internal constructor(
        override val account: AbstractAccount,
        private val resGuid: String,
        private val noteGuid: String,
        private val isLinked: Boolean,
        private val hash: String,
        private val uploadStatus: Int
    ) : SyncEvent(account) {
        /**
         * Only uploadStatus equal to UPLOAD_STATUS_UPLOADING (0) selects the uploading action;
         * every other value is reported as uploaded.
         */
        override fun createIntent() = Intent(if (uploadStatus == UPLOAD_STATUS_UPLOADING)
            EVENT_RESOURCE_UPLOADING
        else
            EVENT_RESOURCE_UPLOADED)
            .putExtra(EXTRA_NOTE_GUID, noteGuid)
            .putExtra(EXTRA_RESOURCE_GUID, resGuid)
            .putExtra(EXTRA_HASH, hash)
            .putExtra(EXTRA_IS_LINKED_FLAG,
                if (isLinked) 1 else 0)
    }

    data class ChunkStarted internal constructor(
        override val account: AbstractAccount,
        private val startUsn: Int,
        private val maxUsn: Int,
        private val notebookName: String?,
        private val linkedNotebookGuid: String?,
        private val business: Boolean
    ) : SyncEvent(account), ProgressSource {
        /**
         * business takes precedence: when it is set, the notebook name is ignored for the message
         * even if present.
         */
        override val progressNotification: SyncStatus = run {
            val status = if (business) {
                appContext.getString(R.string.business_sync_status)
            } else if (!notebookName.isNullOrBlank()) {
                appContext.getString(
                    R.string.sync_status, appContext
                        .getString(R.string.downloading_headers), notebookName
                )
            } else {
                appContext.getString(R.string.downloading_headers)
            }
            // startUsn -1 or a non-positive maxUsn means no percentage; otherwise, for example,
            // startUsn 500 of maxUsn 2000 gives 25.
            if (startUsn == -1 || maxUsn <= 0) {
                SyncStatus(account, statusMsg = status)
            } else SyncStatus(account, startUsn * 100 / maxUsn, statusMsg = status)
        }

        override fun createIntent(): Intent? {
            // The business flag is always sent, while notebook name and linked notebook guid are
            // added only when non-null.
            val intent = Intent(EVENT_CHUNK_STARTED).putExtra(EXTRA_START_USN, startUsn).putExtra(
                EXTRA_MAX_USN,
                maxUsn
            ).putExtra(EXTRA_IS_BUSINESS, business)
            if (notebookName != null) {
                intent.putExtra(EXTRA_NOTEBOOK_NAME, notebookName)
            }
            if (linkedNotebookGuid != null) {
                intent.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
            }
            return intent
        }
    }

    data class ChunkDone internal constructor(
        override val account: AbstractAccount,
        private val usn: Int,
        private val startUsn: Int,
        private val maxUsn: Int,
        private val notebookName: String?,
        private val linkedNotebookGuid: String?,
        private val business: Boolean
    ) : SyncEvent(account), ProgressSource {
        /**
         * Builds the same message as ChunkStarted, and also takes its percentage from startUsn and
         * maxUsn; usn itself is only carried in the Intent.
         */
        override val progressNotification: SyncStatus = run {
            val status = if (business) {
                appContext.getString(R.string.business_sync_status)
            } else if (!notebookName.isNullOrBlank()) {
                appContext.getString(
                    R.string.sync_status, appContext
                        .getString(R.string.downloading_headers), notebookName
                )
            } else {
                appContext.getString(R.string.downloading_headers)
            }
            // For example startUsn 1500 with maxUsn 3000 gives 50; startUsn -1 or maxUsn 0 or
            // below falls back to a message-only status.
            if (startUsn == -1 || maxUsn <= 0) {
                SyncStatus(account, statusMsg = status)
            } else SyncStatus(account, startUsn * 100 / maxUsn, statusMsg = status)
        }

        override fun createIntent(): Intent? {
            // Unlike ChunkStarted, this adds the current usn alongside the start and max values.
            val intent = Intent(EVENT_CHUNK_DONE)
                .putExtra(EXTRA_USN, usn)
                .putExtra(EXTRA_START_USN, startUsn)
                .putExtra(EXTRA_MAX_USN, maxUsn)
                .putExtra(EXTRA_IS_BUSINESS, business)
            if (notebookName != null) {
                intent.putExtra(EXTRA_NOTEBOOK_NAME, notebookName)
            }
            if (linkedNotebookGuid != null) {
                intent.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
            }
            return intent
        }
    }

    data class NotebookUploaded internal constructor(
        override val account: AbstractAccount,
        private val notebookGuid: String,
        private val oldNotebookGuid: String
    ) : SyncEvent(account) {
        /**
         * Both the new and previous notebook guids are sent, so receivers can map the old
         * identifier to the new one.
         */
        override fun createIntent() = Intent(EVENT_NOTEBOOK_UPLOADED)
            .putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
            .putExtra(EXTRA_OLD_NOTEBOOK_GUID, oldNotebookGuid)
    }

    /**
     * Broadcasts a bare action with no extras.
     */
    data class NotebookUpdated internal constructor(override val account: AbstractAccount) : SyncEvent(account)  {
        override fun createIntent() = Intent(EVENT_NOTEBOOK_UPDATED)
    }
    data class LinkedNotebookUpdated internal constructor(override val account: AbstractAccount, val guid: String) : SyncEvent(account)  {
        /**
         * Always returns null, so nothing is broadcast for this event; its guid is exposed only as
         * a public property.
         */
        override fun createIntent(): Intent? = null
    }
    data class NotebookRenamed internal constructor(override val account: AbstractAccount,
        val guid: String?,
        private val newNotebookName: String?) : SyncEvent(account)  {
        /**
         * Declared to return a non-null Intent even though both values are optional; missing
         * values are simply left out of the extras.
         */
        override fun createIntent(): Intent {
            val intent = Intent(EVENT_NOTEBOOK_RENAMED)
            if (guid != null) {
                intent.putExtra(EXTRA_NOTEBOOK_GUID, guid)
            }
            if (newNotebookName != null) {
                intent.putExtra(EXTRA_NOTEBOOK_NEW_NAME, newNotebookName)
            }
            return intent
        }
    }
    data class NotebookLocalDeleted internal constructor(override val account: AbstractAccount,
        private val guid: String) : SyncEvent(account)  {
        /**
         * Sends only the deleted notebook's guid.
         */
        override fun createIntent() = Intent(EVENT_NOTEBOOK_LOCAL_DELETED)
            .putExtra(EXTRA_NOTEBOOK_GUID, guid)
    }

    /**
     * Passes true for isQuiet to the base constructor, and implements ProgressSource so a failure
     * message is always available as a status.
     */
    data class SyncError internal constructor(
            override val account: AbstractAccount,
            private val message: String?,
            private val type: String?,
            private val timeFinished: Long,
            private val hasOfflineSearchableChanges: Boolean,
            private val lowMemory: Boolean,
            private val source: String?,
            private val emptyTrashCount: Int,
            private val linkedNotebookGuid: String?
    ) : SyncEvent(account, true), ProgressSource {

        /**
         * Fills source and linkedNotebookGuid with null and emptyTrashCount with -1, which makes
         * createIntent omit all three extras.
         */
        internal constructor(account: AbstractAccount, message: String?, type: String?, timeFinished: Long, hasOfflineSearchableChanges: Boolean, lowMemory: Boolean) : this(
                account,
                message,
                type,
                timeFinished,
                hasOfflineSearchableChanges,
                lowMemory,
                null,
                -1,
                null)

        /**
         * Uses the current clock time as the finish time, with no offline-searchable changes and
         * no low-memory flag.
         */
        internal constructor(account: AbstractAccount, message: String?, type: String?) : this(
                account,
                message,
                type,
                System.currentTimeMillis(),
                false,
                false,
                null,
                -1,
                null)

        /**
         * Network state is read once here, when the error event is constructed, not when the
         * status is shown.
         */
        override val progressNotification: SyncStatus = run {
            // Yields either the no_network string or an empty string, which decides which message
            // template is used below.
            val curNetStatus = if (DeviceHelper.isNoNetwork(appContext)) appContext.getString(R.string.no_network) else ""
            // Formats the finish time as a short date without the year and with an abbreviated
            // month; the line below formats the time of day.
            val date = DateUtils.formatDateTime(appContext, timeFinished,
                DateUtils.FORMAT_SHOW_DATE.or(DateUtils.FORMAT_NO_YEAR.or(DateUtils.FORMAT_ABBREV_MONTH)))
            val time = DateUtils.formatDateTime(appContext, timeFinished,
                DateUtils.FORMAT_SHOW_TIME.or(DateUtils.FORMAT_ABBREV_TIME))
            // With no network message, the template receives only date and time; otherwise the
            // no-network text is passed as a third argument.
            val statusMsg = if (TextUtils.isEmpty(curNetStatus) || TextUtils.getTrimmedLength(curNetStatus) == 0) {
                appContext.getString(R.string.last_sync_failed_without_error).format(date, time)
            } else {
                appContext.getString(R.string.last_sync_failed_with_error).format(date, time, curNetStatus)
            }
            // Progress is fixed at 0 with 1 as the second argument, and the lowMemory flag is
            // passed through to the status.
            SyncStatus(account, 0, 1, lowMemory, statusMsg)
        }

        /**
         * time_finished, the offline-changes flag and low memory are always sent; the block adds
         * the rest only when present.
         */
        override fun createIntent() = Intent(EVENT_SYNC_ERROR)
            .putExtra(EXTRA_TIME_FINISHED, timeFinished)
            .putExtra(EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES, hasOfflineSearchableChanges)
            .putExtra(EXTRA_LOW_MEMORY, lowMemory).also {
                if (message != null) {
                    it.putExtra(ERROR_MESSAGE_KEY, message)
                }
                if (type != null) {
                    it.putExtra(TYPE_KEY, type)
                }
                if (source != null) {
                    it.putExtra(EXTRA_SERVER, source)
                }
                if (linkedNotebookGuid != null) {
                    it.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
                }
                // -1 is the default from both secondary constructors and means no count to report;
                // 0 and above are sent.
                if (emptyTrashCount >= 0) {
                    it.putExtra(EXTRA_EMPTY_TRASH_COUNT, emptyTrashCount)
                }
            }
    }

    data class SyncDone internal constructor(
            override val account: AbstractAccount,
            private val usn: Int,
            val success: Boolean,
            private val syncType: SyncService.SyncType?,
            private val timeFinished: Long,
            private val hasOfflineSearchableChanges: Boolean,
            private val lowMemory: Boolean,
            private val emptyTrashCount: Int
    ) : SyncEvent(account, true), ProgressSource {
        /**
         * Success sets the second argument to 2 with a completion message built from the finish
         * date and time; failure sets it to 3 with the cancelled message. Progress is -1 in both
         * cases.
         */
        override val progressNotification: SyncStatus = if (success) {
            SyncStatus(account, -1, 2, lowMemory,
                appContext.getString(R.string.last_sync_completed).format(
                    DateUtils.formatDateTime(appContext, timeFinished,
                        DateUtils.FORMAT_SHOW_DATE.or(
                            DateUtils.FORMAT_NO_YEAR.or(
                                DateUtils.FORMAT_ABBREV_MONTH))),
                    DateUtils.formatDateTime(appContext, timeFinished,
                        DateUtils.FORMAT_SHOW_TIME.or(DateUtils.FORMAT_ABBREV_TIME))))
        } else {
            // lowMemory is passed through here too, so the flag reaches the status whether or not
            // the sync succeeded.
            SyncStatus(account, -1, 3, lowMemory,
                appContext.getString(R.string.sync_cancelled))
        }

        /**
         * success is always sent, so receivers can read it directly instead of inferring it from
         * other extras.
         */
        override fun createIntent() = Intent(EVENT_SYNC_DONE)
            .putExtra(EXTRA_USN, usn)
            .putExtra(EXTRA_TIME_FINISHED, timeFinished)
            .putExtra(EXTRA_SUCCESS, success)
            .putExtra(EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES, hasOfflineSearchableChanges)
            .putExtra(EXTRA_LOW_MEMORY, lowMemory).also {
                if (syncType != null) {
                    // The sync type is sent as its enum ordinal, so receivers must map it back
                    // with the same enum order; reordering SyncType would change what existing
                    // values mean.
                    it.putExtra(EXTRA_SYNC_TYPE, syncType.ordinal)
                }
                // As in SyncError, a negative count means nothing to report and the extra is
                // omitted.
                if (emptyTrashCount >= 0) {
                    it.putExtra(EXTRA_EMPTY_TRASH_COUNT, emptyTrashCount)
                }
            }
    }

    data class TagUploaded internal constructor(
        override val account: AbstractAccount,
        private val guid: String,
        private val name: String,
        private val usn: Int,
        private val index: Int,
        private val count: Int
    ) : SyncEvent(account), ProgressSource {
        // Progress is only shown once more than two tags are being uploaded
        override val progressNotification: SyncStatus = if (index == -1 || count <= 2) {
            // Mirrors NoteUploaded except that the remaining SyncStatus parameters keep their
            // defaults instead of being set explicitly.
            SyncStatus(account, statusMsg = appContext.getString(R.string.uploading_tags, name))
        } else {
            // For example index 2 of count 5 gives 40; index 5 of count 5 gives 100 and switches
            // to the tags_uploaded message.
            val percentage = index * 100 / count
            if (percentage >= 100) {
                SyncStatus(account, percentage, statusMsg = appContext.getString(R.string.tags_uploaded))
            } else
                SyncStatus(account, percentage,
                    statusMsg = appContext.getString(R.string.uploading_tags, name))
        }

        /**
         * The tag guid goes in under EXTRA_TAG_GUID, whose value matches the generic "guid" key.
         */
        override fun createIntent() = Intent(EVENT_TAG_UPLOADED)
            .putExtra(EXTRA_TAG_GUID, guid)
            .putExtra(EXTRA_TAG_NAME, name)
            .putExtra(EXTRA_USN, usn)
            .putExtra(EXTRA_INDEX, index)
            .putExtra(EXTRA_COUNT, count)
    }

    data class LinkedNotebookAdded internal constructor(override val account: AbstractAccount) : SyncEvent(account)  {
        /**
         * Sends the linked-notebook-added action with no extras.
         */
        override fun createIntent() = Intent(EVENT_NOTEBOOK_ADDED)
    }

    data class SessionLogged internal constructor(
        override val account: AbstractAccount,
        private val count: Int
    ) : SyncEvent(account) {
        /**
         * Sends only the logged-session count.
         */
        override fun createIntent() = Intent(EVENT_SESSION_LOGGED)
            .putExtra(EXTRA_SESSION_COUNT_LOGGED, count)
    }

    data class AccountSyncCompleted internal constructor(override val account: AbstractAccount) : SyncEvent(account)  {
        /**
         * Always returns null, so this event is never broadcast as an Intent.
         */
        override fun createIntent(): Intent? = null
    }

    data class QuotaStatus internal constructor(override val account: AbstractAccount,
        private val uploadRatio: Int) : SyncEvent(account) {
        /**
         * The upload ratio is stored under the EXTRA_VALUE key, so receivers must read that key to
         * get the ratio.
         */
        override fun createIntent() = Intent(EVENT_QUOTA_UPDATED)
            .putExtra(EXTRA_VALUE, uploadRatio)
    }

    data class ShortcutsUpdated internal constructor(override val account: AbstractAccount) : SyncEvent(account)  {
        /**
         * Declares a non-null return type because the action is always created with no extras.
         */
        override fun createIntent(): Intent = Intent(EVENT_SHORTCUTS_UPDATED)
    }

    data class WorkspaceUploaded internal constructor(
        override val account: AbstractAccount,
        val oldGuid: String,
        val newGuid: String
    ) : SyncEvent(account) {
        /**
         * Reuses the note extra keys: the new guid under EXTRA_GUID and the old one under
         * EXTRA_NOTE_OLD_GUID.
         */
        override fun createIntent() = Intent(EVENT_WORKSPACE_UPLOADED)
            .putExtra(EXTRA_GUID, newGuid)
            .putExtra(EXTRA_NOTE_OLD_GUID, oldGuid)
    }

    data class RecoDone internal constructor(
        override val account: AbstractAccount,
        private val guid: String,
        private val noteGuid: String,
        private val index: Int,
        private val count: Int,
        private val notebookName: String?,
        private val linkedNotebookGuid: String?
    ) : SyncEvent(account), ProgressSource {
        /**
         * Without valid progress the status holds only the account; otherwise, for example, index
         * 1 of count 4 gives 25.
         */
        override val progressNotification: SyncStatus = if (index == -1 || count <= 0) {
            SyncStatus(account)
        } else {
            var status: String? = appContext
                .getString(R.string.notebook_downloading_reco)

            // A blank or null notebook name leaves the base message unchanged.
            if (!notebookName.isNullOrBlank()) {
                status = appContext
                    .getString(R.string.sync_status, status, notebookName)
            }
            SyncStatus(account, index * 100 / count, statusMsg = status)
        }

        override fun createIntent(): Intent? {
            // Unlike the other events, the notebook name is put even when null, while linked
            // notebook guid is still added only when present.
            return Intent(EVENT_RECO_DONE)
                .putExtra(EXTRA_RESOURCE_GUID, guid)
                .putExtra(EXTRA_NOTE_GUID, noteGuid)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_COUNT, count)
                .putExtra(EXTRA_NOTEBOOK_NAME, notebookName)
                .also {
                    if (linkedNotebookGuid != null) {
                        it.putExtra(EXTRA_LINKED_NOTEBOOK_GUID, linkedNotebookGuid)
                    }
                }
        }
    }

    data class ServiceLevelChanged internal constructor(
        override val account: AbstractAccount,
        private val newServiceLevel: ServiceLevel,
        private val oldServiceLevel: ServiceLevel
    ) : SyncEvent(account) {
        /**
         * Each service level is sent as its value property, not as the enum object itself.
         */
        override fun createIntent() = Intent(EVENT_SERVICE_LEVEL_CHANGED)
            .putExtra(EXTRA_SERVICE_LEVEL_NEW, newServiceLevel.value)
            .putExtra(EXTRA_SERVICE_LEVEL_OLD, oldServiceLevel.value)
    }

    /**
     * EXTRA_GUID, EXTRA_TAG_GUID and EXTRA_RESOURCE_GUID all hold the same key string, so one
     * Intent cannot carry two of them without overwriting; each event here puts at most one.
     */
    companion object {
        const val EXTRA_USN = "usn"
        private const val EXTRA_GUID = "guid"
        const val EXTRA_NOTEBOOK_GUID = "notebook_guid"
        const val EXTRA_NOTEBOOK_NEW_NAME = "notebook_new_name"
        const val EXTRA_OLD_NOTEBOOK_GUID = "old_notebook_guid"
        const val EXTRA_LINKED_NOTEBOOK_GUID = "linked_notebook_guid"
        const val EXTRA_NOTE_GUID = "note_guid"
        const val EXTRA_NOTE_OLD_GUID = "old_guid"
        const val EXTRA_NOTE_NAME = "title"
        const val EXTRA_TAG_GUID = "guid"
        const val EXTRA_TAG_NAME = "name"
        const val EXTRA_RESOURCE_GUID = "guid"
        const val EXTRA_SERVER = "source"
        /**
         * Some keys use the constant's own name as the key string while others use short lowercase
         * names; receivers must read the constant, not guess the string.
         */
        const val EXTRA_LOW_MEMORY = "EXTRA_LOW_MEMORY"
        const val EXTRA_EMPTY_TRASH_COUNT = "EXTRA_EMPTY_TRASH_COUNT"
        const val EXTRA_COUNT = "count"
        const val EXTRA_INDEX = "index"
        private const val EXTRA_NOTE_TYPE = "note_type"
        const val EXTRA_HASH = "hash"
        private const val EXTRA_CONTENT_CLASS = "CONTENT_CLASS"
        private const val EXTRA_IS_EDITABLE = "is_editable"
        private const val EXTRA_IS_LINKED_FLAG = "is_linked_flag"
        private const val EXTRA_SYNC_TYPE = "sync_type"
        const val EXTRA_TIME_FINISHED = "time_finished"
        const val EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES = "EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES"
        const val EXTRA_START_USN = "start_usn"
        const val EXTRA_MAX_USN = "max_usn"
        private const val EXTRA_IS_BUSINESS = "is_business"
        const val EXTRA_VALUE = "time_taken"
        const val EXTRA_NOTEBOOK_NAME = "notebook_name"
        const val EXTRA_NOTE_RESOURCES_UPDATED = "EXTRA_NOTE_RESOURCES_UPDATED"
        const val EXTRA_SESSION_COUNT_LOGGED = "EXTRA_SESSION_COUNT_LOGGED"
        const val EXTRA_SUCCESS = "success"
        /**
         * ResourceUploaded compares its uploadStatus to this value to choose between the uploading
         * and uploaded actions.
         */
        const val UPLOAD_STATUS_UPLOADING = 0
        const val EVENT_CHUNK_DONE = "com.obnevio.voicenote.action.CHUNK_DONE"
        const val EVENT_CHUNK_STARTED = "com.obnevio.voicenote.action.CHUNK_STARTED"
        const val EVENT_NOTEBOOK_ADDED = "com.obnevio.voicenote.action.ACTION_LINKED_NOTEBOOK_ADDED"
        const val EVENT_NOTEBOOK_UPDATED = "com.obnevio.voicenote.action.NOTEBOOK_UPDATED"
        const val EVENT_NOTEBOOK_UPLOADED = "com.obnevio.voicenote.action.NOTEBOOK_UPLOADED"
        const val EVENT_NOTEBOOK_RENAMED = "com.obnevio.voicenote.action.NOTEBOOK_RENAMED"
        const val EVENT_NOTEBOOK_LOCAL_DELETED = "com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED"
        const val EVENT_NOTE_UPLOADED = "com.obnevio.voicenote.action.NOTE_UPLOADED"
        const val EVENT_NOTE_DELETED = "com.obnevio.voicenote.action.NOTE_DELETED"
        const val EVENT_CONTENT_DONE = "com.obnevio.voicenote.action.CONTENT_DONE"
        const val EVENT_RESOURCE_UPLOADED = "com.obnevio.voicenote.action.ACTION_RESOURCE_UPLOADED"
        const val EVENT_RESOURCE_UPLOADING = "com.obnevio.voicenote.action.ACTION_RESOURCE_UPLOADING"
        const val EVENT_RESOURCE_DONE = "com.obnevio.voicenote.action.RESOURCE_DONE"
        const val EVENT_TAG_UPLOADED = "com.obnevio.voicenote.action.TAG_UPLOADED"
        const val EVENT_PLACE_DONE = "com.obnevio.voicenote.action.PLACE_DONE"
        const val EVENT_METADATA_DONE = "com.obnevio.voicenote.action.METADATA_DONE"
        const val EVENT_SYNC_ERROR = "com.obnevio.voicenote.action.SYNC_ERROR"
        const val EVENT_SYNC_DONE = "com.obnevio.voicenote.action.SYNC_DONE"
        const val EVENT_SYNC_STARTED = "com.obnevio.voicenote.action.SYNC_STARTED"
        const val EVENT_QUOTA_UPDATED = "com.obnevio.voicenote.action.QUOTA_STATUS"
        /**
         * This action uses a different package prefix from the other actions, so filters matching
         * only the shared prefix will not catch it.
         */
        const val EVENT_SESSION_LOGGED = "com.evernote.session.SESSION_LOGGED"
        const val EVENT_SHORTCUTS_UPDATED = "com.obnevio.voicenote.action.SHORTCUTS_UPDATED"
        private const val EXTRA_IS_FIRST_SYNC = "is_first_sync"
        const val EVENT_WORKSPACE_UPLOADED = "com.obnevio.voicenote.action.WORKSPACE_UPLOADED"
        /**
         * Private, so code outside this class cannot filter for the action RecoDone broadcasts by
         * referring to this constant.
         */
        private const val EVENT_RECO_DONE = "com.obnevio.voicenote.action.RECO_DONE"
        const val EVENT_SERVICE_LEVEL_CHANGED = "com.obnevio.voicenote.action.ACTION_SERVICE_LEVEL_CHANGED"
        const val EXTRA_TASK_TYPE = "task_type"
        const val ERROR_MESSAGE_KEY = "message"
        const val TYPE_KEY = "type"

        /**
         * Both service-level keys are private, so receivers in other classes cannot read these
         * extras through the constants.
         */
        private const val EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW"
        private const val EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD"
    }
}
