/*
 * Groups static helpers for Java callers: argument checks that throw on bad input, an SDK-gated
 * flag adjustment, RxJava helpers that pick a scheduler or tie a stream to a presenter, and two
 * pairs of conversions between restriction bit masks and Notebook objects. The notebook pair uses
 * bit 1 as a marker that restrictions are present, so fromNotebookRestrictions sets it for any
 * non-null input and toNotebookRestrictions returns null without it. The note pair has no marker.
 * Several later members only forward to these conversions under other names. The object keeps no
 * state, and isPromotionActive reads ConfigManager on each call.
 */
package com.evernote.render

import android.database.sqlite.SQLiteDatabase
import android.os.Build
import com.evernote.config.ConfigManager
import com.evernote.account.CanMoveToContainerRestrictions
import com.evernote.account.CanMoveToContainerValue
import com.evernote.account.Notebook
import com.evernote.model.WorkspaceModel
import com.evernote.workspace.WorkspaceService
import com.evernote.lifecycle.LifecycleBinder
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import net.grandcentrix.thirtyinch.TiPresenter

object DbSchedulers {
    @JvmStatic
    fun requireInRange(value: Long, min: Long, max: Long, name: String): Long {
        if (value < min) {
            throw IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", name, min, max))
        }
        if (value > max) {
            throw IllegalArgumentException(String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", name, min, max))
        }
        return value
    }

    @JvmStatic
    fun requireNonNegative(value: Int, message: String): Int {
        if (value < 0) {
            throw IllegalArgumentException(message)
        }
        return value
    }

    @JvmStatic
    fun <T : Any?> requireNonNull(obj: T?): T {
        if (obj == null) {
            throw NullPointerException()
        } else {
            return obj
        }
    }

    @JvmStatic
    fun adjustFlagsForSdk(flags: Int, enableFlag: Boolean): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flags
        }

        if (enableFlag) {
            return flags
        }

        return flags or 67108864
    }

    @JvmStatic
    fun <T> Observable<T>.takeWhileNotDestroyed(presenter: TiPresenter<*>): Observable<out T> {
        val together = LifecycleBinder.bindViewLifecycleSingle<T>(presenter)
        val compose: Observable<T> = compose(together)
        return compose
    }

    /**
     * Work stays on the calling thread when that thread holds the database's transaction: another
     * thread would wait for the connection the transaction holds, while a caller that waits for the
     * work inside its transaction (NotebookUtil.updateWorkspaceAssociation) would wait for ever.
     * A null database never stays.
     */
    @JvmStatic
    fun schedulerForDatabase(db: SQLiteDatabase?): Scheduler =
            scheduler(db != null && db.inTransaction() && db.isDbLockedByCurrentThread)

    @JvmStatic
    fun scheduler(onCallingThread: Boolean): Scheduler =
            if (onCallingThread) Schedulers.trampoline() else Schedulers.io()

    @JvmStatic
    fun toNotebookRestrictions(bits: Int): Notebook? {
        if (!hasRestrictionFlags(bits)) {
            return null
        }
        val restrictions = Notebook()
        restrictions.isNoUpdateTitle = bits and 2 == 2
        restrictions.isNoUpdateContent = bits and 4 == 4
        restrictions.isNoEmail = bits and 8 == 8
        restrictions.isNoShare = bits and 16 == 16
        restrictions.isNoSharePublicly = bits and 32 == 32
        return restrictions
    }

    @JvmStatic
    fun fromNotebookRestrictions(notebookRestrictions: Notebook?): Int {
        if (notebookRestrictions == null) return 0

        var edamRestrictions = 1

        if (notebookRestrictions.isNoUpdateTitle) edamRestrictions = edamRestrictions or 2
        if (notebookRestrictions.isNoUpdateContent) edamRestrictions = edamRestrictions or 4
        if (notebookRestrictions.isNoEmail) edamRestrictions = edamRestrictions or 8
        if (notebookRestrictions.isNoShare) edamRestrictions = edamRestrictions or 16
        if (notebookRestrictions.isNoSharePublicly) edamRestrictions = edamRestrictions or 32

        return edamRestrictions
    }

    @JvmStatic
    fun toNoteRestrictions(bits: Int): Notebook {
        val restrictions = Notebook()
        restrictions.isNoCreateNotes = bits and 1 == 1
        restrictions.isNoCreateSharedNotebooks = bits and 2 == 2
        restrictions.isNoCreateTags = bits and 4 == 4
        restrictions.isNoExpungeNotebook = bits and 16 == 16
        restrictions.isNoExpungeNotes = bits and 32 == 32
        restrictions.isNoExpungeTags = bits and 64 == 64
        restrictions.isNoPublishToBusinessLibrary = bits and 128 == 128
        restrictions.isNoPublishToPublic = bits and 256 == 256
        restrictions.isNoReadNotes = bits and 512 == 512
        restrictions.isNoSendMessageToRecipients = bits and 1024 == 1024
        restrictions.isNoSetDefaultNotebook = bits and 2048 == 2048
        restrictions.isNoSetNotebookStack = bits and 4096 == 4096
        restrictions.isNoSetParentTag = bits and 8192 == 8192
        restrictions.isNoShareNotes = bits and 16384 == 16384
        restrictions.isNoUpdateNotebook = bits and 32768 == 32768
        restrictions.isNoUpdateNotes = bits and 65536 == 65536
        restrictions.isNoUpdateTags = bits and 131072 == 131072
        restrictions.isNoEmailNotes = restrictions.isNoReadNotes
        restrictions.isNoRenameNotebook = bits and 262144 == 262144
        restrictions.isNoSetInMyList = bits and 524288 == 524288
        restrictions.isNoSetReminderNotifyEmail = bits and 1048576 == 1048576
        restrictions.isNoSetReminderNotifyInApp = bits and 2097152 == 2097152
        restrictions.isNoSetRecipientSettingsStack = bits and 4194304 == 4194304
        val canMoveToContainerRestrictions = CanMoveToContainerRestrictions()
        // The move value comes from two bits. Without 8388608 the note can be moved, whatever
        // 16777216 holds. With it, 16777216 selects container privilege and its absence selects
        // entity privilege. Example: 25165824 (both bits) gives INSUFFICIENT_CONTAINER_PRIVILEGE.
        if (bits and 8388608 != 8388608) { // NO_CAN_MOVE_TO_CONTAINER
            canMoveToContainerRestrictions.canMoveToContainer = CanMoveToContainerValue.CAN_BE_MOVED
        } else if (bits and 16777216 == 16777216) {
            canMoveToContainerRestrictions.canMoveToContainer = CanMoveToContainerValue.INSUFFICIENT_CONTAINER_PRIVILEGE
        } else {
            canMoveToContainerRestrictions.canMoveToContainer = CanMoveToContainerValue.INSUFFICIENT_ENTITY_PRIVILEGE
        }
        restrictions.canMoveToContainerRestrictions = canMoveToContainerRestrictions
        restrictions.isNoCanMoveNote = bits and 33554432 == 33554432
        return restrictions
    }

    @JvmStatic
    fun fromNoteRestrictions(noteRestrictions: Notebook): Int {
        var restrictions = 0
        if (noteRestrictions.isNoCreateNotes) restrictions = restrictions or 1
        if (noteRestrictions.isNoCreateSharedNotebooks) restrictions = restrictions or 2
        if (noteRestrictions.isNoCreateTags) restrictions = restrictions or 4
        if (noteRestrictions.isNoEmailNotes) restrictions = restrictions or 8
        if (noteRestrictions.isNoExpungeNotebook) restrictions = restrictions or 16
        if (noteRestrictions.isNoExpungeNotes) restrictions = restrictions or 32
        if (noteRestrictions.isNoExpungeTags) restrictions = restrictions or 64
        if (noteRestrictions.isNoPublishToBusinessLibrary) restrictions = restrictions or 128
        if (noteRestrictions.isNoPublishToPublic) restrictions = restrictions or 256
        if (noteRestrictions.isNoReadNotes) restrictions = restrictions or 512
        if (noteRestrictions.isNoSendMessageToRecipients) restrictions = restrictions or 1024
        if (noteRestrictions.isNoSetDefaultNotebook) restrictions = restrictions or 2048
        if (noteRestrictions.isNoSetNotebookStack) restrictions = restrictions or 4096
        if (noteRestrictions.isNoSetParentTag) restrictions = restrictions or 8192
        if (noteRestrictions.isNoShareNotes) restrictions = restrictions or 16384
        if (noteRestrictions.isNoUpdateNotebook) restrictions = restrictions or 32768
        if (noteRestrictions.isNoUpdateNotes) restrictions = restrictions or 65536
        if (noteRestrictions.isNoUpdateTags) restrictions = restrictions or 131072
        if (noteRestrictions.isNoRenameNotebook) restrictions = restrictions or 262144
        if (noteRestrictions.isNoSetInMyList) restrictions = restrictions or 524288
        if (noteRestrictions.isNoSetReminderNotifyEmail) restrictions = restrictions or 1048576
        if (noteRestrictions.isNoSetReminderNotifyInApp) restrictions = restrictions or 2097152
        if (noteRestrictions.isNoSetRecipientSettingsStack) restrictions = restrictions or 4194304
        val canMoveToContainerRestrictions = noteRestrictions.canMoveToContainerRestrictions
        // A null move restriction or CAN_BE_MOVED adds no bits, and both decode back as
        // CAN_BE_MOVED. Container privilege sets both move bits; entity privilege sets only
        // 8388608.
        if (canMoveToContainerRestrictions != null) {
            if (canMoveToContainerRestrictions.canMoveToContainer == CanMoveToContainerValue.INSUFFICIENT_CONTAINER_PRIVILEGE) {
                restrictions = restrictions or 8388608 or 16777216
            } else if (canMoveToContainerRestrictions.canMoveToContainer == CanMoveToContainerValue.INSUFFICIENT_ENTITY_PRIVILEGE) {
                restrictions = restrictions or 8388608 // NO_CAN_MOVE_TO_CONTAINER
            }
        }
        if (noteRestrictions.isNoCanMoveNote) restrictions = restrictions or 33554432 // NO_CAN_MOVE_NOTE
        return restrictions
    }

    @JvmStatic
    fun defaultNoteRestrictions(): Notebook {
        val noteRestrictions = Notebook()
        noteRestrictions.isNoCreateNotes = true
        noteRestrictions.isNoCreateSharedNotebooks = true
        noteRestrictions.isNoCreateTags = true
        noteRestrictions.isNoEmailNotes = false
        noteRestrictions.isNoExpungeNotebook = true
        noteRestrictions.isNoExpungeNotes = true
        noteRestrictions.isNoExpungeTags = true
        noteRestrictions.isNoPublishToBusinessLibrary = true
        noteRestrictions.isNoPublishToPublic = true
        noteRestrictions.isNoReadNotes = false
        noteRestrictions.isNoSendMessageToRecipients = true
        noteRestrictions.isNoSetDefaultNotebook = true
        noteRestrictions.isNoSetNotebookStack = true
        noteRestrictions.isNoSetParentTag = true
        noteRestrictions.isNoSetInMyList = true
        noteRestrictions.isNoShareNotes = true
        noteRestrictions.isNoUpdateNotebook = true
        noteRestrictions.isNoUpdateNotes = true
        noteRestrictions.isNoUpdateTags = true
        noteRestrictions.isNoRenameNotebook = true
        noteRestrictions.isNoSetReminderNotifyInApp = true
        noteRestrictions.isNoSetReminderNotifyEmail = true
        noteRestrictions.isNoSetRecipientSettingsStack = true
        noteRestrictions.isNoCanMoveNote = true
        val canMoveToContainerRestrictions = CanMoveToContainerRestrictions()
        canMoveToContainerRestrictions.canMoveToContainer = CanMoveToContainerValue.INSUFFICIENT_ENTITY_PRIVILEGE
        noteRestrictions.canMoveToContainerRestrictions = canMoveToContainerRestrictions
        return noteRestrictions
    }

    @JvmStatic
    fun canCreateOrUpdateNotes(noteRestrictions: Notebook?): Boolean {
        return noteRestrictions != null
                && !noteRestrictions.isNoCreateNotes
                && !noteRestrictions.isNoUpdateNotes
    }

    @JvmStatic
    fun isPromotionActive(): Boolean {
        val promotionVersion = ConfigManager.getInstance().getValue("promotion_version", 0).toInt()
        return 1667 >= promotionVersion
    }

    /** The name the home and mine screens use. */
    @JvmStatic
    fun isPromotionAvailable(): Boolean = isPromotionActive()

    @JvmStatic
    fun sendWithDefaults(
            service: WorkspaceService,
            workspace: WorkspaceModel,
            markAsDirty: Boolean = true,
            dirtyWorkspaceGuid: String = workspace.guid,
            sendNativeNotification: Boolean = false,
            forceSend: Boolean = false): Completable {
        return service.saveWorkspace(workspace, markAsDirty, dirtyWorkspaceGuid, sendNativeNotification, forceSend)
    }

    @JvmStatic
    fun canMoveNote(restrictions: Int): Boolean {
        val canMove = restrictions and 33554432 == 0 // NO_CAN_MOVE_NOTE
        return canMove
    }

    @JvmStatic
    fun hasRestrictionFlags(bits: Int) = bits and 1 == 1

    /** Other names that the note, notebook and draft screens use for the conversions above. */
    @JvmStatic
    fun parse(bits: Int): Notebook? = toNotebookRestrictions(bits)

    @JvmStatic
    fun fromPermissions(bits: Int): Notebook? = toNotebookRestrictions(bits)

    @JvmStatic
    fun notebookRestrictionsFromFlags(bits: Int): Notebook? = toNotebookRestrictions(bits)

    /**
     * Never returns null, unlike the notebook aliases above, because toNoteRestrictions has no
     * marker check.
     */
    @JvmStatic
    fun noteRestrictionsFromFlags(bits: Int): Notebook = toNoteRestrictions(bits)

    @JvmStatic
    fun isWritable(restrictions: Notebook?): Boolean = canCreateOrUpdateNotes(restrictions)

    @JvmStatic
    fun isRestricted(bits: Int): Boolean = hasRestrictionFlags(bits)

    /** Restrictions with nothing restricted, for a notebook that has no stored ones. */
    @JvmStatic
    fun createEmptyNotebook(): Notebook = Notebook()
}
