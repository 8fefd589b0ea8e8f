/*
 * The rich-text note editor screen: CeNoteFragment hosts a RichTextComposerCe and drives viewing,
 * editing, saving, the edit lock, conversion to rich text, find in note, menus and exports for one
 * note. Two flags track the mode: inEditMode, which only setUserEditing writes, and inEditMode2,
 * which startEditing sets and exitEditMode clears. Saves go through SaveAbortCallback subclasses,
 * which dismiss progress and run a completion runnable once the save, upload or sync ends.
 * Broadcasts, the handler messages 101 and 102 and rich-text bridge events come back into the
 * fragment, refresh its note helper and reload the editor. Receivers and the RxBus registration
 * made in onCreate are undone in onDestroy.
 */
package com.evernote.ui.note

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.sync.SaveResult
import com.evernote.analytics2.AnalyticsKey
import com.evernote.ui.NewNoteFragment
import com.evernote.util.MimeTypes
import app.note.wave.RichTextBridge
import app.note.wave.WaveLoadQueue
import com.evernote.di.factory.Editor
import com.obnevio.note.composer.richtext.ce.event.CeEventRouter
import com.obnevio.note.composer.richtext.ce.event.EventContext
import com.obnevio.voicenote.R
import java.io.IOException
import java.util.HashMap
import java.util.Objects
import android.animation.Animator
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import app.core.WebViewPrinter
import app.util.env.isAvailable
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.audio.AudioController
import com.evernote.client.analytics.EventTracker2
import com.evernote.crypto.CipherRequestBuilder
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.help.DelayedFlag
import com.evernote.help.ElapsedTimer
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.animation.SimpleAnimationListener
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ViewUtils
import com.evernote.util.media.DragDropHelper.DroppedItem
import com.evernote.util.media.DropListener
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.mine.util.ShareFileHelper
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.helper.DefaultSuperNoteHelper
import com.obnevio.supernote.note.helper.SuperNoteHelper
import java.io.File
import java.util.ArrayList
import androidx.annotation.CheckResult
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import logging.core.Logger as AppLog
import com.evernote.client.MessageSyncService
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.exception.DisplayMetricsException
import com.evernote.note.DraftNoteContentSource as NoteDraft
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.publicinterface.NoteProviderUris as NoteContract
import com.evernote.message.AttachmentType
import com.evernote.ui.ExportAudioChooseDialog
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.EnmlMediaParser
import com.evernote.ui.helper.NoteListHelper as NoteInfoHelper
import com.evernote.util.ActivityTracker as ActivityUtil
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.util.DialogHelper as DialogUtils
import com.evernote.util.ToastUtils
import com.evernote.util.callback.Consumer as ResultCallback
import com.evernote.util.concurrent.ResultFuture
import com.evernote.validation.NoteValidator
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.rxbus.RxBus
import app.db.repo.VelviTraDao as CoSpaceHelper
import summary.TextReadyCallback
import summary.SummaryCallback
import summary.SummaryManager
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.Callable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import app.c2t.C2tViewHelper
import app.c2t.EverTeamExporter
import app.db.repo.VelviTraNoteRepository as VelviTraNoteHelper
import app.util.env.isEnabled
import com.evernote.AppPrefs
import com.evernote.android.account.AccountPlan
import com.evernote.note.composer.richtext.script.CeCommandDialog
import com.evernote.android.ce.webview.CeWebView
import com.evernote.render.DbSchedulers as RestrictionsUtil
import com.evernote.notelock.SyncResult as NoteLockResponse
import com.evernote.notelock.NoteLockManager.LockErrorCode as NoteLockStatus
import com.evernote.ui.NotebookPickerActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.history.UpgradePaywallDialog
import com.evernote.ui.note.noteversion.HistoryListActivity
import com.evernote.util.KeyboardUtils
import com.evernote.util.NextObserver
import com.evernote.util.callback.Consumer
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.supernote.note.helper.SuperNoteHelperImpl
import io.reactivex.Observable
import android.os.Message
import app.core.AccountTypes.AccountType
import app.http.HttpManager
import com.evernote.android.ce.event.UserInfo
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.client.LinkedNotebookRecord
import com.evernote.clipper.ClipDraftThread
import com.evernote.clipper.ClipRecord
import com.evernote.clipper.WebClipUtils
import com.evernote.clipper.ClipRecord.ClipMode as ClipType
import com.evernote.crypto.DecryptionRequest
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.richtext.script.TabletRightDrawerCeMenuActivity
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.publicinterface.NoteLinkUtils
import com.evernote.clipper.TwitterClip
import com.evernote.template.data.model.category.TemplateCategory
import com.evernote.ui.helper.Permissions
import com.evernote.ui.helper.DeviceHelper as UriHelper
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToolbarUtils as MenuUtil
import com.evernote.util.TabletDetector
import com.evernote.util.ThreadHelper
import com.evernote.util.media.DragDropHelper
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import org.json.JSONObject
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.util.Patterns
import android.view.Menu
import android.widget.EditText
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftHandler
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.ui.helper.AttachmentAdapter
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.DialogHelper
import com.evernote.util.Features
import app.db.repo.VelviTraNoteRepository
import app.util.getThemeColor
import share.dispatch.ShareManager
import io.reactivex.internal.functions.Functions
import android.view.KeyEvent
import com.evernote.crypto.CipherRequestBuilder as CryptoHelper
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.notelock.SyncResult
import com.evernote.notelock.NoteLockManager.LockCallback
import com.evernote.util.ToolbarUtils
import java.util.Collections
import android.content.IntentFilter
import android.content.res.Configuration
import android.text.Html
import android.view.MenuInflater
import android.view.MotionEvent
import android.widget.Toast
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.audio.AudioPlayerUI
import com.evernote.note.composer.draft.SaveCallback
import com.evernote.publicinterface.broadcast.BroadcastKeys as NoteSources
import com.evernote.shared.space.quota.QuotaFlags
import com.evernote.ui.templates.gallery.TemplateApplier
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.ui.phone.ActivityRouter as NoteActivityResolver
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import app.http.HttpManager as ComponentRegistry
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.TextView
import com.evernote.Evernote as AppGlobals
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.FindListener
import com.evernote.sharing.qzone.QzonePresenter as QzoneShare
import com.evernote.ui.note.bean.RecoveryNoteRequest
import java.util.Arrays

/**
 * Most work is posted through mHandler or run on RxJava schedulers, so many methods return before
 * their effect shows; the note helper and note-level info are swapped only under noteHelperLock
 * and noteLevelInfoLock, and the old object is closed after the swap.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnScrollChangedListener, ShareCallback {


    /**
     * Used by handleNoteLockTimeout: the note is saved and closed, then the editor is reloaded
     * from the stored note, edit mode ends and the edit lock is given back. An empty or unchanged
     * note ends the same way without a reload.
     */
    private inner class NoteLockSaveCallback : SaveAbortCallback() {

        /**
         * The reload is posted through mHandler instead of running inside the save callback.
         */
        override fun onSaved() {
            mHandler.post(LockTimeoutRunnable())
        }

        /**
         * Gives the lock back only while the lock manager still reports this note as locked, so a
         * second call is a no-op. The lock count drops first, then the lock is released, flagged
         * as linked when a linked notebook guid is set.
         */
        private fun releaseNoteLock() {
            if (account.noteLockManager.isLocked(guid)) {
                LOG.debug("lock:note lock time out -- releasing the lock", null)
                cancelPendingLayout()
                account.noteLockManager.removeLockCount(guid)
                val ln = account.noteLockManager
                val noteGuid = guid
                ln.releaseLock(noteGuid, linkedNotebookGuid != null, isLinkedNotebook, null)
            }
        }

        /**
         * Only ERROR_EMPTY_NOTE and ERROR_NOTE_NOT_CHANGED end editing here; any other non-null
         * error does nothing in this override, and a null result goes to SaveAbortCallback, which
         * shows the not-saved toast.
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

        /**
         * Rebuilds the editor content from the note's stored resources with fromLock false. An
         * IOException is only logged, and exitEditMode and the lock release still run after it.
         */
        private inner class LockTimeoutRunnable : Runnable {

            override fun run() {
                try {
                    LOG.debug("lock:handleNoteLockTimeout(): setRichTextFromNote", null)
                    setRichTextFromNote2(getAttachmentMap(note?.allResources), false)
                } catch (e: IOException) {
                    LOG.error("lock:failed to exit edit mode", e)
                }
                exitEditMode()
                releaseNoteLock()
            }
        }
    }

    /**
     * Handles a tap on an attachment inside the note. The tapped attachment is stored on the
     * fragment first, so the viewing calls and later results read the same object.
     */
    private inner class AttachmentActionCallback : AttachmentClickHandler() {

        override fun onAttachmentClicked(attachment: Attachment, editOption: Boolean): Boolean {
            this@CeNoteFragment.attachment = attachment

            // A collapsible note swallows the tap without opening anything, yet still reports it
            // handled.
            if (isCollapsible) {
                return true
            }

            // Supported images open as a preview and keep the caller's edit option. Non-image
            // files without image dimensions whose mime type can be edited go to viewAttachment2.
            // Everything else opens as a preview with editing off.
            if (MimeTypes.isSupportedImage(attachment.mime)) {
                viewAttachment3(this@CeNoteFragment.attachment, true, editOption)
            } else if (!attachment.hasImageDimensions() && MimeTypes.canEditUri(null, this@CeNoteFragment.attachment.mime)) {
                viewAttachment2(this@CeNoteFragment.attachment, editOption)
            } else {
                viewAttachment3(this@CeNoteFragment.attachment, true, false)
            }

            return true
        }
    }

    /**
     * Draft listener returned by createDraftListener. The note counts as changed when the base
     * check says so; otherwise the editor is asked for its dirty state.
     */
    private inner class ContentDirtyChecker : DraftCallbacks() {

        override fun isContentChanged(): Boolean {
            return if (super.isContentChanged()) {
                true
            } else {
                LOG.debug("DraftInterface: isContentChanged : mEditTextContent.verifyDirtyState() = true", null)
                // blockingGet waits on the calling thread until the editor's dirty check answers,
                // so the result reflects the web editor and not just the base fields.
                return (composer as RichTextComposerCe).verifyDirtyStateRx().blockingGet() as Boolean
            }
        }
    }

    /**
     * Used by the delete menu item. A finished save, an unchanged note, a null result and a
     * cancelled save all finish editing; an empty note finishes the activity; other errors fall
     * back to the base toast.
     */
    private inner class FinishAfterSaveCallback : SaveAbortCallback() {

        override fun onSaved() {
            finishEditing()
        }

        override fun onSyncResult(result: SaveResult?) {
            if (Objects.nonNull(result)) {
                when {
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

    /**
     * Holds the arguments of a duplicate request so that DeferredDuplicateRunnable can run it
     * later. Only the secondary constructor is reachable from outside, and it always sets flag to
     * 1.
     */
    class DuplicateNoteTask private constructor() {

        var flag: Int = 0
        internal lateinit var fragment: CeNoteFragment
        internal lateinit var guid: String
        internal lateinit var body: String
        internal lateinit var title: String
        var subject: String? = null

        constructor(param: CeNoteFragment, guid: String, firstLine: String, title: String, contents: String) : this() {
            fragment = param
            this.guid = guid
            this.flag = 1
            this.title = title
            subject = firstLine
            body = contents
        }

    }

    /**
     * Calls duplicateNote with the stored values positionally in the order guid, flag, title,
     * subject, body; flag 1 turns into true.
     */
    internal class DeferredDuplicateRunnable(private val task: DuplicateNoteTask) : Runnable {
        override fun run() {
            task.fragment.duplicateNote(task.guid, task.flag != 0, task.title, task.subject, task.body)
        }
    }

    /**
     * Analytics parameter map with only NOTE_ID filled. As an inner class it reads guid at
     * construction, so a map built before an upload keeps the old guid.
     */
    private inner class NoteIdMap : HashMap<AnalyticsKey, String>() {

        init {
            this[AnalyticsKey.NOTE_ID] = guid
        }
    }

    /**
     * Background work queued by loadDraft through runNoteTask. It prepares the save and creates a
     * draft when none exists, and onNoteReady then runs the caller's action.
     */
    private inner class SaveTask(private val action: Runnable?) : BackgroundTask() {

        override fun runInBackground(): Any {
            prepareSave()
            // The null check and the creation share draftLock, so two tasks running at once cannot
            // both create a draft.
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

    /**
     * Save callback for sharing, paired with saveWithProgress(true, action, ...), whose action
     * either shows the conversion dialog or opens the share screen.
     */
    private inner class ShareSaveCallback(private val action: Runnable) : SaveAbortCallback() {

        /**
         * With dismissOnComplete true, onSaved does not finish; this sync end finishes only when
         * the note is synced, and finishSync then runs the share action. An unsynced note
         * dismisses the dialog and asks the user to retry.
         */
        override fun onSyncEnded() {
            LOG.debug("onNoteShareClicked::onBgSyncAborted", null)
            if (isNoteSynced()) {
                finishSync()
            } else {
                super.onSyncEnded()
                com.evernote.util.ToastUtils.show(R.string.note_not_synced_try_again)
            }
        }

        override fun onSyncResult(result: SaveResult?) {
            LOG.debug("onNoteShareClicked::onSaveAborted", null)
            // An empty note cannot be shared and gets its own toast. An unchanged note needs no
            // upload, so the share action runs at once after the dialog closes. Other errors and
            // null use the base handling.
            if (Objects.nonNull(result)) {
                if (result?.error == SaveResult.SaveError.ERROR_EMPTY_NOTE) {
                    dismissProgress()
                    com.evernote.util.ToastUtils.show(R.string.note_is_empty_share)
                } else if (result?.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                    dismissProgress()
                    action.run()
                } else {
                    super.onSyncResult(result)
                }
            } else {
                super.onSyncResult(result)
            }
        }

    }

    // endregion

    // region protected inner
    open inner class SaveAbortCallback :
        Draft.SaveCallbackBase(Evernote.getAppContext(), this@CeNoteFragment.guid) {
        /**
         * SaveAbortCallback is the base save callback: saveWithProgress fills these fields through
         * setCompletion before the save starts. When dismissOnComplete is true, onSaved does not
         * finish and waits for the upload or sync callbacks instead.
         */
        private var dismissOnComplete: Boolean = false
        /**
         * Completion action that finishSync runs, unless the user cancelled the progress dialog.
         */
        private var onDone: Runnable? = null
        /**
         * The progress dialog that dismissProgress closes; it is null when setCompletion was never
         * called.
         */
        private var progressDialog: ProgressDialog? = null
        /**
         * Set by markCancelled when the progress dialog is cancelled; the save itself carries on,
         * but onDone is skipped.
         */
        private var cancelled: Boolean = false

        /**
         * Marks the fragment as editing, then finishes straight away unless the caller asked to
         * wait for the upload.
         */
        override fun onSaved() {
            LOG.debug("saveAndSync::onSaveFinished")
            editing = true
            if (!dismissOnComplete) {
                finishSync()
            }
        }

        override fun onSyncResult(result: SaveResult?) {
            LOG.debug("saveAndSync::onSaveAborted")
            dismissProgress()

            // An unchanged note needs no save: it ends as a finished one, and onDone runs on the
            // main thread, as after a sync.
            if (result?.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                mHandler.post { finishSync() }
            } else if (result == null) {
                // A null result has no message of its own, so a fixed not-saved string is shown;
                // other errors show the result's message for the long duration.
                ToastUtils.showToastRes(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.showToast(result.message, Toast.LENGTH_LONG)
            }
        }

        /**
         * A skipped save still counts as finished, so onDone runs.
         */
        override fun onSyncCancelled() {
            LOG.debug("saveAndSync::onSaveSkipped")
            finishSync()
        }

        override fun onLockedSynced() {
            LOG.debug("saveAndSync::onSyncFinished")
            finishSync()
        }


        /**
         * Ending the background sync only closes the dialog; onDone is not run here, though
         * ShareSaveCallback overrides this.
         */
        override fun onSyncEnded() {
            LOG.debug("saveAndSync::onBgSyncAborted " + 5)
            dismissProgress()
        }

        /**
         * The intent must not be null. onBgSyncFinished emits nothing when old_guid is not this
         * note's guid, and then finishSync is not called from this path. When it emits, the note
         * leaves local-only state if it is dirty, the drawer menu is refreshed and finishSync runs
         * on the main thread.
         */
        override fun onNoteUploaded(intent: Intent?) {
            val guid = intent!!.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")

            onBgSyncFinished(oldGuid, guid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<Boolean> {
                    if (isDirty()) {
                        setLocalOnly(false)
                        CeNoteFragment.Companion.refreshRightDrawerMenu(this@CeNoteFragment)
                    }

                    finishSync()
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION)
        }

        fun markCancelled() {
            cancelled = true
        }

        /**
         * Any throwable from dismiss is caught and logged, so closing the dialog cannot break the
         * save flow.
         */
        protected fun dismissProgress() {
            try {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            } catch (e: Throwable) {
                LOG.error("Dismissing dialog", e)
            }
        }

        /**
         * The dialog is closed even when cancelled; only the completion runnable depends on the
         * cancel flag.
         */
        protected fun finishSync() {
            dismissProgress()
            if (!cancelled && onDone != null) {
                onDone!!.run()
            }
        }

        /**
         * Must be called before the save starts so that the callbacks see the runnable, the wait
         * flag and the dialog.
         */
        fun setCompletion(
            onDone: Runnable?, dismissOnComplete: Boolean,
            progressDialog: ProgressDialog?
        ) {
            this.onDone = onDone
            this.dismissOnComplete = dismissOnComplete
            this.progressDialog = progressDialog
        }
    }



    /**
     * Footer holding the undo and redo bar; hideBarRunnable fades it out and fadeOutListener hides
     * it and slides the content into its place.
     */
    internal lateinit var footerView: View

    /**
     * Undo/redo container found in onCreateView; prepareMenuItem and handleMenuItem copy the undo
     * item's enabled state onto it.
     */
    internal lateinit var bannerView: View

    /**
     * Receives the redo item's enabled state in the same way; it may be null, so it is only
     * touched through safe calls.
     */
    internal var bottomBarView: View? = null

    /**
     * Stub for the conversion tip, found in onCreateView; updateRteTip shows or hides it.
     */
    @JvmField
    internal var progressStub: ViewStub? = null

    /**
     * Find-in-note controller created in onCreateView; it is null before that, so every use checks
     * it.
     */
    @JvmField
    protected var editorListener: FindInNoteControl? = null

    /**
     * Created on the first shareToQzone call; the QZONE_DIALOG dialog casts it and needs it to
     * exist by then.
     */
    private var qzonePresenter: QzonePresenter? = null



    /**
     * Built in onCreateView on the audio_player view; openAttachment plays audio through it and
     * onDestroy stops it.
     */
    private var audioPlayer: AudioController? = null

    /**
     * Created once in getIconDrawable and reused, so removeCallbacks can cancel the earlier
     * posting of the same runnable.
     */
    private var delayedRefreshRunnable: Runnable? = null

    protected lateinit var editSkittle: EditSkittle

    private lateinit var skittlesController: SkittlesController

    /**
     * Non-null while captureOverflowButton waits for a layout in which it can hook the overflow
     * button; reset to null once it has.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    protected lateinit var contentContainer: ViewGroup

    /**
     * Registered with the activity in onCreate and unregistered in onDestroy.
     */
    private var connectivityReceiver: CeNoteFragment.ConnectivityReceiver? = null

    /**
     * Whether the super note is published, set by superNoteHelper's checks; it chooses the send
     * icon and makes the send item offer to unpublish.
     */
    protected var hasPendingUpdate: Boolean = false

    @JvmField
    protected var convertingProgressDialog: ProgressDialog? = null

    @JvmField
    protected var exportInProgress = false

    /**
     * No-access dialog built once by showNoAccessDialog and shown again on later calls.
     */
    private var lockDialog: AlertDialog? = null

    /**
     * Set by showNotebookNotSyncedError; it makes hasPendingEdits true and gives the
     * notebook-not-synced read-only reason.
     */
    protected var isRichTextSet: Boolean = false

    @JvmField
    var cryptoHelper = CipherRequestBuilder()

    /**
     * Edit mode entered by startEditing and cleared by exitEditMode and the full-screen-off and
     * custom-save paths; it is saved under CE_IN_EDIT_MODE and decides toolbar, menu and summary
     * behaviour.
     */
    private var inEditMode2: Boolean = false

    /**
     * Read from the intent extra NEW_NOTE_SKIP_VIEW_MODE by isToolbarVisible, and set to true by
     * isAttachmentAllowed when the navigation icon is not the check mark.
     */
    private var isNoteLocked: Boolean = false

    private var isReady = false

    /**
     * Guards scheduleAutoLock: while it is true that method returns without rescheduling. The
     * timeout sets it back to false, as does cancelAutoSave.
     */
    private var autoSaveTimer: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, false) {
        @Synchronized
        override fun onTimeout() {
            set(false)
        }
    }

    /**
     * Set by markRteDismissed once the user puts the conversion off; it stops needsRteConversion,
     * makes hasPendingEdits true and gives the text-size read-only reason.
     */
    private var isTextChanged: Boolean = false

    /**
     * Read from the host intent in onCreateView; when true, onEditorReady posts AutoEditRunnable
     * for NewNoteActivity hosts.
     */
    private var autoEditPending: Boolean = false

    /**
     * A reload is due: template gallery launch, a chunk done while paused and saves seen after a
     * note link set it. onResume refreshes and clears it, and a note-link result reloads the
     * content.
     */
    private var galleryLaunched: Boolean = false

    /**
     * Set when a note link is opened, so that a later SAVE_NOTE_DONE for this note asks for a
     * reload.
     */
    private var isKeyboardShown = false

    /**
     * Opening the drawer menu restarts this 1000 ms timer, and further opens are ignored until it
     * expires.
     */
    private val overflowClickLimiter = ElapsedTimer(1000L)

    protected var superNoteHelper: SuperNoteHelper = SuperNoteHelperImpl()

    /**
     * True when conversion started from the note menu (convertToRte2), false from the prompt
     * dialog; it picks the analytics names and whether a failure shows a dialog or a toast.
     */
    protected var convertOnSave: Boolean = false

    /**
     * Posted by scheduleAutoSave. It does nothing once the activity is gone or exited, or while
     * recording, and saves only while the navigation icon shows the check mark, that is while
     * editing, and only if canAutoSave allows it.
     */
    private var autoSaveRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mActivity == null || (mActivity as EvernoteFragmentActivity).isExited() || recording) {
                return
            }
            LOG.debug("AUTO SAVE RUNNABLE STARTING ", null)
            if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
                commitGuard.setValue(true)
                if (canAutoSave()) {
                    BreadcrumbLog.logError("AUTO SAVE IN PROGRESS")
                    LOG.debug("AUTO SAVE IN PROGRESS", null)
                    saveAndContinue(false)
                }
            }
            BreadcrumbLog.logError("AUTO SAVE DONE")
            LOG.debug("AUTO SAVE DONE", null)
        }
    }

    /**
     * System connectivity receiver; it ignores broadcasts while the fragment is not added, and the
     * handler it calls does nothing.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            if (!isAdded()) {
                return
            }
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                val connectivityManager: ConnectivityManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info: NetworkInfo? = connectivityManager.activeNetworkInfo
                handleConnectivityChange(this@CeNoteFragment)
                if (info != null) {
                    info.isAvailable()
                }
            }
        }
    }

    /**
     * The check runs on a new thread. force alone is enough; otherwise a newer server version and
     * no local edits are both needed. For example force false, newer true, local edits true sends
     * nothing. Message 101 makes handleMessage rebuild the note helper, which then sends 102 to
     * reload the editor.
     */
    override fun refreshNoteAsync(reason: String?, force: Boolean) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: " + reason, null)
        Thread(object : Runnable {
            override fun run() {
                if (force || hasNewerVersion() && !hasLocalEdits()) {
                    if (!force) {
                        LOG.debug("Newer version downloaded, refreshing note", null)
                    }
                    mHandler.sendEmptyMessage(101)
                }
            }
        }).start()
    }

    // Hooks click and long-click on the toolbar's overflow button once it has been laid out.
    private fun captureOverflowButton() {
        // Installs the listener only when none is pending. It runs on every layout of the decor
        // view until it hooks a button; the early returns leave it installed for the next layout.
        if (globalLayoutListener == null) {
            val content = mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
            val top: ViewGroup = mActivity.window.decorView as ViewGroup
            globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val buttons: ArrayList<View> = ArrayList<View>()
                    // Finds views whose content description equals the appcompat overflow
                    // description, then drops ActionMenuItemView matches, leaving the overflow
                    // button itself.
                    top.findViewsWithText(buttons, content, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    if (!isAttachedToActivity()) {
                        return
                    }
                    val iter = buttons.iterator()
                    while (iter.hasNext()) {
                        val view: View = iter.next()
                        if (view is ActionMenuItemView) {
                            iter.remove()
                        }
                    }
                    if (buttons.isEmpty()) {
                        LOG.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                        return
                    }
                    // On tablet and voice main hosts one match means index 0 and two mean index 1,
                    // the second button; any other count waits for a later layout. Other hosts
                    // always take the first match.
                    var which = 0
                    if (mActivity is TabletMainActivity || mActivity is VoiceMainActivity) {
                        val size = buttons.size
                        if (size != 1) {
                            if (size != 2) {
                                return
                            }
                            which = 1
                        }
                    }
                    val button: View = buttons.get(which)
                    if (isAvailable(mActivity) && mActivity is VoiceMainActivity && buttons.size == 1) {
                        return
                    }
                    val parent = button.parent
                    // A button whose direct parent is a Toolbar is not hooked; only buttons with a
                    // theme-wrapped context are.
                    if (parent != null && parent is Toolbar) {
                        return
                    }
                    val ctx: Context? = button.context
                    if (ctx is ContextThemeWrapper || ctx is android.view.ContextThemeWrapper) {
                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showRightDrawerMenu()
                            }
                        })
                        button.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View?): Boolean {
                                showRightDrawerMenu()
                                return true
                            }
                        })
                        // Removed before being cleared, so this listener is unregistered and a
                        // later call can install a new one.
                        ViewUtils.removeLayoutListener(top.viewTreeObserver, globalLayoutListener)
                        globalLayoutListener = null
                    }
                }
            }
            top.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    /**
     * Reads the reminder from row 0 of the note list helper when one exists, then rebuilds the
     * options menu so the toolbar reflects the new state.
     */
    private fun updateToolbarState() {
        val noteReminders = noteListHelper
        if (noteReminders != null) {
            noteReminder = noteReminders.getReminder(0)
            refreshReminderState()
        }
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Clears autoSaveTimer as well, so the next scheduleAutoLock is not blocked.
     */
    private fun cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        autoSaveTimer.setValue(false)
    }

    /** The editor's content changed: the note is saved 3 s after its last change (autoSaveRunnable saves only in edit mode). */
    fun scheduleAutoSave() {
        // Removing before posting collapses a burst of changes into one save: changes at 0 s, 1 s
        // and 2 s lead to a single save at 5 s.
        mHandler.removeCallbacks(autoSaveRunnable)
        mHandler.postDelayed(autoSaveRunnable, 3000L)
    }

    /**
     * Forwards onNoteEdited to the base only on the first call; showTurnToRteDialog resets
     * isEditMarked, so the next call forwards again.
     */
    private fun markEditMarked() {
        if (!isEditMarked) {
            isEditMarked = true
            super.onNoteEdited()
        }
    }

    @JvmField
    protected var isEditMarked = false

    /**
     * Prints the editor's web view to a PDF in app storage and opens the share flow for it, behind
     * a cancellable progress dialog. The event is tracked with the note id, or a single space when
     * there is none.
     */
    private fun exportNoteToPdf() {
        val noteId: String? = getAnalyticsId()
        val map: MutableMap<AnalyticsKey, String> = HashMap<AnalyticsKey, String>()
        if (TextUtils.isEmpty(noteId)) {
            map.put(AnalyticsKey.NOTE_ID, " ")
        } else {
            map.put(AnalyticsKey.NOTE_ID, noteId!!)
        }
        val clickPdf: String = "click_pdf"
        // The literal is not empty, so the event name is "click_pdf".
        val eventName: String = if (TextUtils.isEmpty(clickPdf)) " " else clickPdf
        EventTracker2.trackEventWithParams("audionote", "share", eventName, map)
        val progressDialog = ProgressDialog(mActivity)
        progressDialog.setMessage(resources.getString(R.string.note_to_pdf_conversion))
        progressDialog.setIndeterminate(true)
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        // A missing title falls back to the untitled string, so the file is "<title>.pdf", with
        // path separators replaced, in app-private storage. For example, a note titled "Trip"
        // becomes filesDir/Trip.pdf and is overwritten on the next export.
        val title: String = if (CurrentNoteState.getInstance().getTitle() == null)
            context!!.getString(R.string.untitled_note)
        else
            CurrentNoteState.getInstance().getTitle()
        val pdfFile: File = File(context!!.filesDir, title.replace(File.separatorChar, '_') + ".pdf")
        // The printer writes the composer's web view to pdfFile and reports back. On success the
        // dialog closes and the file is shared under the resolved title with the note guid, and
        // any exception while sharing is printed. On failure only the dialog closes.
        WebViewPrinter().printToFile(context!!, (composer as RichTextComposerCe).webView, pdfFile,
            object : WebViewPrinter.PrintCallback {
                override fun onSuccess() {
                    try {
                        LOG.debug("保存PDF成功", null)
                        progressDialog.dismiss()
                        val hostActivity: BetterFragmentActivity = mActivity
                        val targetFile: File = pdfFile
                        resolveTitle()
                        ShareFileHelper.shareFile(hostActivity, targetFile, resolveTitle().title, getGuid2())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure() {
                    LOG.debug("保存PDF失败", null)
                    progressDialog.dismiss()
                }
            })
    }

    @JvmField
    protected val fadeOutListener: SimpleAnimationListener = object : SimpleAnimationListener() {
        override fun onBegin(animation: Animation) {}
        override fun onHalt(animation: Animation) {}
        override fun onFinish(animation: Animation) {
            footerView!!.visibility = View.INVISIBLE
            val finalContentContainer = contentContainer
            if (finalContentContainer != null) {
                finalContentContainer.animate().setDuration(200L).translationY(footerView!!.height.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            contentContainer!!.translationY = 0f
                            footerView!!.visibility = View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    }).start()
            }
        }
        override fun onAnimationRepeat(animation: Animation) {}
    }

    /**
     * Posted by updateFooterVisibility after the undo/redo timeout preference; it only fades the
     * footer when it is still visible.
     */
    private val hideBarRunnable: Runnable = object : Runnable {
        override fun run() {
            if (footerView!!.visibility != View.VISIBLE) {
                return
            }
            val animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_slow)
            animation.setAnimationListener(fadeOutListener)
            footerView!!.startAnimation(animation)
        }
    }

    /**
     * Posted 2000 ms after resume for notes that are neither locked nor linked; when the editor is
     * not active it hides the edit toolbar. onPause removes it.
     */
    protected val checkEditorRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isEditorActive()) {
                mHandler.removeCallbacks(this)
                showEditToolbar(false)
            }
        }
    }

    /**
     * Drop handler set on the scroll view for text/uri-list. Each dropped URI is attached under
     * the item's text, or under the current time in milliseconds when there is no text.
     */
    private val dragListener: DropListener = object : DropListener {
        override fun test(droppedItems: MutableList<DroppedItem>): Boolean {
            LOG.debug("mDragListener.onDropEvent():: $droppedItems", null)
            var handled = false
            var item: DroppedItem
            var it: Iterator<DroppedItem> = droppedItems.iterator()
            while (it.hasNext()) {
                item = it.next()
                if (item.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null)
                    val fileName: CharSequence? = item.text
                    // Each attach overwrites handled, so the result reflects the last URI item:
                    // attaching two items where the second fails returns false.
                    handled = attachResource(item.mimeType, fileName?.toString() ?: ("" + System.currentTimeMillis()), item.uri)
                } else {
                    LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null)
                }
            }
            LOG.debug("mDragListener.onDropEvent():: returning " + handled, null)
            if (handled) {
                EventTracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            return handled
        }
    }

    /**
     * Drop handler set on the editor for text/plain, used only while the note is simple rich text.
     */
    private val editBoxDragListener: DropListener = object : DropListener {
        override fun test(droppedItems: MutableList<DroppedItem>): Boolean {
            LOG.debug("mEditBoxDragListener.onDropEvent():: $droppedItems", null)
            if (!isSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null)
                return false
            }
            var supportedResourceTypeHandled = 0
            var resourceMimeTypes: MutableList<String> = ArrayList()
            var resourceUris: MutableList<Uri> = ArrayList()
            var textToPaste: String? = null
            var item: DroppedItem
            var it: Iterator<DroppedItem> = droppedItems.iterator()
            while (it.hasNext()) {
                item = it.next()
                val itemText = item.text
                // Items with blank text but a URI are collected as resources; an item with text
                // replaces textToPaste, so the last text item wins.
                if (itemText == null || itemText.toString().trim { it <= ' ' }.isEmpty()) {
                    if (item.uri != null) {
                        LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null)
                        resourceMimeTypes.add(item.mimeType)
                        resourceUris.add(item.uri)
                    }
                } else {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null)
                    textToPaste = item.text.toString()
                }
            }
            // Text takes precedence: when any text was dropped, the collected URIs are not
            // attached. Otherwise every URI is attached, and the result reflects the last one.
            if (textToPaste != null) {
                supportedResourceTypeHandled = if ((composer as RichTextComposerCe).pasteDraggedText(textToPaste)) 1 else 0
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null)
            } else if (!resourceUris.isEmpty()) {
                var index = 0
                while (index < resourceUris.size) {
                    supportedResourceTypeHandled = if (attachResource(resourceMimeTypes.get(index), "attachment", resourceUris.get(index))) 1 else 0
                    LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null)
                    index++
                }
            } else {
                LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
            }
            if (supportedResourceTypeHandled != 0) {
                EventTracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning " + (supportedResourceTypeHandled != 0), null)
            return supportedResourceTypeHandled != 0
        }
    }

    /**
     * Local broadcast receiver registered in onCreate for the export and voice actions. A null
     * intent is logged and ignored.
     */
    private var voiceActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                LOG.error("unregisterListeners - intent==null", null)
                return
            }
            val mimeType = intent.action
            when (mimeType) {
                "com.obnevio.voicenote.action.NOTE_TO_voice" -> showVoiceNotes()
                "com.obnevio.voicenote.action.NOTE_TO_voice_choosed" -> {
                    val hasChoosedAudioUri: String? = intent.getStringExtra("chooseHas")
                    // The chosen audio path comes in the chooseHas extra; when it is missing
                    // nothing happens.
                    openAudioUri(hasChoosedAudioUri ?: return)
                }
                "com.obnevio.voicenote.action.NOTE_TO_PDF" -> exportNoteToPdf()
                "com.obnevio.voicenote.action.NOTE_TO_TXT" -> exportNoteToTxt(this@CeNoteFragment)
                "com.obnevio.voicenote.action.START_TRANS_VOICE" -> startTransVoice(this@CeNoteFragment)
            }
        }
    }

    init {
        // The event handler is created in the constructor, so it exists before any lifecycle
        // callback.
        noteEventHandler = NoteEventHandler(this)
    }

    /**
     * Builds the note-in-use dialog, which cannot be cancelled. A known lock owner or a super note
     * gives only an OK that closes the note. reason 3428 gives an OK that edits anyway. Any other
     * reason offers editing anyway or cancelling, which closes the note.
     */
    private fun createNoteLockDialog(reason: Int): Dialog {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val builder = AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user).setCancelable(false)
        if (!TextUtils.isEmpty(noteLockOwner) || this is SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    try {
                        closeNote()
                    } catch (throwable: Throwable) {
                        LOG.error(throwable, throwable)
                    }
                }
            })
        } else if (reason == 3428) {
            builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    EventTracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    // Editing anyway removes the dialog, starts editing and clears read-only, and
                    // is tracked as edit_anyway.
                    betterRemoveDialog(reason)
                    startEditing()
                    setReadOnly(false)
                }
            })
        } else {
            builder.setNegativeButton(R.string.dlg_show_lock_action_now, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    EventTracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    betterRemoveDialog(reason)
                    startEditing()
                    setReadOnly(false)
                }
            })
                    .setPositiveButton(R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            try {
                                closeNote()
                            } catch (throwable: Throwable) {
                                LOG.error(throwable, throwable)
                            }
                        }
                    })
        }
        return builder.create()
    }

    /**
     * User-editing flag written only by setUserEditing; it is saved under CE_USER_IS_EDITING and
     * returned by isComposerReady.
     */
    private var inEditMode: Boolean = false

    /**
     * Reads the note's ENML through the linked note provider and lists its audio media. None shows
     * a toast; one is opened when its flag is set and otherwise the user is asked to download it
     * first; several open a chooser kept in ExportAudioChooseDialog.current.
     */
    private fun showVoiceNotes() {
        val fileHelper = account.linkedNoteProvider
        val noteGuid = guid2
        val linked = isLinkedNote
        var reader: BufferedReader? = null
        // The stream is read in 1024-character chunks until read returns -1. Any failure is logged
        // at level 6 and yields an empty string, which the parser receives like any other content.
        // The reader is closed in finally.
        val enml = try {
            reader = BufferedReader(InputStreamReader(fileHelper.openNoteStream(noteGuid, linked)))
            val buff = StringBuilder()
            val chars = CharArray(1024)
            while (true) {
                val read = reader.read(chars)
                if (read == -1) {
                    break
                }
                buff.append(chars, 0, read)
            }
            buff.toString()
        } catch (e: Exception) {
            if (AppLog.isLoggable(6, null)) {
                AppLog.log(6, null, null, "GetEnmlFromNoteGuid get enml error")
            }
            ""
        } finally {
            reader?.close()
        }

        TaggedLogger.print("get enml result =$enml")

        val mediaList = EnmlMediaParser.parseMediaList(enml, account)
        when {
            mediaList.size == 0 -> ToastUtils.show(R.string.toast_no_voice)
            mediaList.size == 1 -> {
                if (mediaList[0].flag) {
                    openAudioUri(mediaList[0].value)
                } else {
                    ToastUtils.show(R.string.download_audio_file_first)
                }
            }
            else -> {
                ExportAudioChooseDialog.current = (ExportAudioChooseDialog(mActivity,
                        mediaList))
                ExportAudioChooseDialog.current!!.show()
            }
        }
    }

    /**
     * Stores the flag, then refreshes the editor state, at once on tablets and posted elsewhere.
     * On a tablet host, outside a restore, the toolbar state is applied again; the posted variant
     * is skipped once the fragment has exited. The keyboard is hidden except on a rotation.
     */
    private fun setUserEditing(isUserEditing: Boolean, isRotationChange: Boolean, isRestore: Boolean) {
        inEditMode = isUserEditing
        LOG.debug("setIsUserEditing(): $isUserEditing/$isRotationChange/$isRestore", null)

        if (materialMenuDrawable != null) {
            if (DeviceHelper.isTablet()) {
                refreshEditorState()
            } else {
                mHandler.post { refreshEditorState() }
            }
        }

        if (!isRestore && mActivity is TabletMainActivity) {
            if (DeviceHelper.isTablet()) {
                (mActivity as TabletMainActivity).setToolbarState((mActivity as TabletMainActivity).toolbarState)
                setupToolbar(toolbar)
            } else {
                mHandler.post {
                    if (mbIsExited) {
                        return@post
                    }
                    (mActivity as TabletMainActivity).setToolbarState((mActivity as TabletMainActivity).toolbarState)
                    setupToolbar(toolbar)
                }
            }
        }
        if (!isRotationChange) {
            hideKeyboard()
        }
    }

    /**
     * The same listener is set on the editor and the edit text; a key that handleKeyDown accepts
     * starts find in note and is consumed.
     */
    private fun bindKeyListeners() {
        val keyListener = View.OnKeyListener { _, keyCode, event ->
            if (handleKeyDown(keyCode, event)) {
                startFindInNote()
                return@OnKeyListener true
            }
            false
        }
        composer.setOnKeyListener(keyListener)
        editText.setOnKeyListener(keyListener)
    }

    /**
     * Generate a summary for the note
     */
    fun generateSummary() {
        // Offline devices get the failure toast without a request.
        if (DeviceHelper.isOffline(mActivity)) {
            ToastUtils.show(R.string.toast_generate_summary_failed)
            return
        }
        // requestSummary resolves the note's shard id and passes it in as text, or an empty string
        // when null. The summary request also carries the linked notebook's user name, which may
        // be null, and a successful summary is inserted by the editor.
        requestSummary(object : TextReadyCallback {
            override fun onTextReady(text: String?) {
                val editText = text ?: ""

                val notebook = account.notebookHelper().getLinkedNotebookLinkInfo(notebookGuid())
                val name = notebook?.userName

                SummaryManager.requestSummary(guid2, editText, name, object : SummaryCallback {
                    override fun onSuccess(summary: String) {
                        composer.createSummary(summary)
                    }

                    override fun onFailure() {
                        ToastUtils.show(R.string.toast_generate_summary_failed)
                    }
                })
            }
        })
    }

    /**
     * Runs on the UI thread and does nothing when the fragment has no activity.
     */
    private fun showConvertFailedDialog(dialogTextId: Int) {
        mActivity?.let {
            it.runOnUiThread {
                DialogUtils.createENAlertDialogBuilder(context)
                        .setMessage(dialogTextId)
                        .setPositiveButton(R.string.convert_rte_failed_ok, { dialog, _ -> dialog.dismiss() })
                        .create().show()
            }
        }
    }

    @StringRes
    private fun getReadOnlyReason(): Int {
        val activeUser = account.accountInfo().userId
        if (!publicInfo.isAvailableFor(false, account.info().getPrivilege() > 0) || readOnly) {
            return R.string.note_readonly_created_in_another_app
        }
        when {
            readOnlyStatus.needsPermission -> return R.string.note_readonly_ask_permission
            this.isAccountChanged -> return R.string.note_readonly_another_user
            this.isDeletedFile -> return R.string.note_editor_cannot_modify_deleted_file
            this.isCollapsible -> return R.string.note_editor_cannot_modify_deleted_file
            this.isTextChanged -> return R.string.note_editor_text_size_over_limit
            this.isRichTextSet -> return R.string.notebook_not_synced_error
            this.cooperationRole == CooperationRole.MEMBER_READ.role -> return R.string.co_space_note_readonly_ask_permission
        }
        ErrorReporter.reportException(IllegalStateException("The note can be edited"))
        return R.string.unknown_error
    }

    /**
     * Resolves the note's shard id and hands it to [marker]; shows a failure toast when that is not possible
     */
    private fun requestSummary(marker: TextReadyCallback) {
        // Needs both a note draft and a shared note view; without either only the failure toast
        // appears.
        if (noteDraft != null) {
            val view = sharedNoteView
            if (view != null) {
                if (noteMeta.isSpaceNote) {
                    // Space notes get the shard id from the repository on the io scheduler; a
                    // lookup error becomes an empty string through onErrorReturnItem before
                    // reaching the callback.
                    CoSpaceHelper()
                            .getShardIdByNoteGuid(guid2)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem("")
                            .subscribe({ marker.onTextReady(it) },
                                    {
                                        ToastUtils.show(R.string.toast_generate_summary_failed)
                                        LOG.error(it, null)
                                    })
                } else {
                    // Other notes fill a NoteAttachment for this guid on the io scheduler and emit
                    // its shard id; a missing header view throws, which lands in the error branch
                    // with the failure toast.
                    Single.create<String> { emitter ->
                        val currentAccount = AppLocator.accountManager().currentAccount()
                        val headerView = sharedNoteView
                        val guid: String = guid2
                        val title = noteTitle()
                        if (headerView == null) {
                            throw NullPointerException()
                        }
                        val attachment = MessageSyncService.NoteAttachment()
                        attachment.setGuid(guid)
                        attachment.setTitle(title)
                        attachment.setType(AttachmentType.NOTE)
                        currentAccount.messageUtil.fillAttachment(attachment, guid)
                        emitter.onSuccess(attachment.shardId)
                    }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                marker.onTextReady(it)
                            },
                                    {
                                        ToastUtils.show(R.string.toast_generate_summary_failed)
                                        LOG.error(it, null)
                                    })
                }
                return
            }
        }
        ToastUtils.show(R.string.toast_generate_summary_failed)
    }

    /**
     * The dialog is built once; its OK button posts a VelviTraFinishRxBean on the bus and finishes
     * the host activity. It is shown only when not already showing, so repeated calls do not stack
     * dialogs.
     */
    private fun showNoAccessDialog() {
        if (lockDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.apply {
                setPositiveButton(R.string.space_ok, { dialog, _ ->
                    dialog.dismiss()
                    RxBus.getDefault().post(VelviTraFinishRxBean())
                    if (hostActivity != null) {
                        hostActivity!!.finish()
                    }
                })
                setTitle(R.string.space_no_access)
                setMessage(R.string.space_no_permission_or_deleted)
            }
            lockDialog = builder.create()
        }

        if (!lockDialog!!.isShowing) {
            lockDialog!!.show()
        }
    }

    private fun openAudioUri(path: String) {
        try {
            // Builds the resource URI from the account id, the linked flag, the note guid and the
            // media path, then shares it; any failure is only logged.
            val uri = EInkGlHelper.getResourceUri(account.accountInfo().accountId, this.isLinkedNote, this.guid2, path)
            ShareFileHelper.shareUri(mActivity, account, uri, guid2)
        } catch (e: Exception) {
            LOG.error("fetch uri error - exception : ", e)
        }
    }

    @CheckResult
    @NonNull
    private fun onBgSyncFinished(@Nullable oldGuid: String?, @Nullable uploadedGuid: String?): Maybe<Boolean> {
        // An upload of another note gives an empty Maybe, so subscribers see only completion. The
        // same check is repeated inside the callable, where a mismatch leaves changed null and
        // also gives an empty result.
        if (!TextUtils.equals(oldGuid, guid2)) {
            return Maybe.empty()
        }

        return Maybe.fromCallable<Boolean>(Callable {
            val editorGuid = guid2
            LOG.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = $uploadedGuid, oldGuid = $oldGuid, editorGuid = $editorGuid", null)
            var changed: Boolean? = null
            if (TextUtils.equals(oldGuid, guid2)) {
                // After an upload the note is no longer local-only and takes the server guid. The
                // note-level info is swapped under its lock and the old one closed, and the draft
                // is rebuilt for the new guid.
                setLocalOnly(false)
                setNoteGuid(uploadedGuid)

                val oldInfo = noteLevelInfo
                val newInfo = NoteInfoHelper.createForSubPath(account,
                        NoteContract.noteUriFor(isDeletedFile, isLinkedNote), uploadedGuid)
                synchronized(noteLevelInfoLock) {
                    noteLevelInfo = newInfo
                }
                oldInfo?.close()

                setDraft(null)
                draftObject = null
                try {
                    prepareDraftObject(false)
                } catch (ex: Exception) {
                    LOG.error("saveAndSync::Create draft object", ex)
                }

                if (draftObject != null) {
                    noteDraft = NoteDraft(noteContext, draftObject)
                }
                // So is the helper over the note's row, which the link and the menu read the note from.
                val uploadedHelper = createNoteHelper()
                synchronized(noteHelperLock) {
                    // Old helper closed under the lock, so no reader gets a closed helper.
                    noteHelper?.close()
                    noteHelper = uploadedHelper
                }

                // For example old guid "A" uploaded as "B" gives true, and an upload that keeps
                // "A" gives false. The work runs on the io scheduler.
                changed = uploadedGuid != oldGuid
            }
            changed
        }).subscribeOn(Schedulers.io())
    }

    fun openPublishPreview() {
        EventTracker2.trackEvent("discover", "click_publish", "", null)
        startActivity(PreviewNoteWebActivity.createIntent(context, guid2))
    }

    /**
     * Toggles find in note: an active search collapses its item; otherwise search starts with the
     * text to be fully selected, and a missing search item is only logged.
     */
    private fun startFindInNote() {
        val control = editorListener
        if (control != null) {
            if (findInNoteActive) {
                val item = control.searchItem
                item?.collapseActionView()
            } else {
                control.needsSelectAll = true
                val item = control.searchItem
                if (item != null) {
                    control.startFindMode(item)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    private fun shouldUseWideLayout(): Boolean {
        // In multi-window the wide layout needs at least 336 dp of screen width; when the width
        // cannot be read the narrow layout stays. Outside multi-window the wide-editor preference
        // decides.
        if (ActivityUtil.isInMultiWindow(mActivity)) {
            var result = false
            try {
                if (DeviceHelper.getScreenWidthDp(mActivity) >= 336) {
                    result = true
                }
            } catch (e: DisplayMetricsException) {
                // width unavailable: keep the narrow layout
            }
            return result
        }
        return NewNoteFragment.WIDE_EDITOR_PREF.value
    }

    override fun validateContent(callback: ResultCallback<Boolean>, quick: Boolean): ResultFuture<Boolean> {
        // The quick path answers at once with true only when the last validation was VALID.
        // Otherwise the editor validates and the callback fires later, while a pending future is
        // returned.
        if (quick && validationResult().state == NoteValidator.State.VALID) {
            callback.accept(quick)
            return ResultFuture.completed(quick)
        }
        validationPending = true
        composer.requestValidation(callback)
        return ResultFuture.pending()
    }

    override fun setLocalOnly(localOnly: Boolean) {
        super.setLocalOnly(localOnly)
        // Once the rich text is dirty, edit mode stays on: the flag is only ever set here, never
        // cleared.
        inEditMode2 = inEditMode2 || richTextDirty
    }

    @Throws(InterruptedException::class)
    override fun awaitReady() {
        // Blocks until the base is ready and the rich text latch has counted down; it may throw
        // InterruptedException while waiting.
        super.awaitReady()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        richTextLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    /**
     * Refreshes the drawer menu when it is in front. With the editor-lock preference on and the
     * keyboard hidden, the edit state ends and the auto save is cancelled; otherwise the auto lock
     * is rescheduled.
     */
    override fun touchLastActivity() {
        super.touchLastActivity()
        val activity = AppLocator.visibility().foregroundActivity
        if (activity is RightDrawerCeMenuActivity) {
            activity.refreshMenu()
        }

        if (editorLockPref.value && !mActivity.isSoftKeyboardVisible) {
            super.updateEditState(false)
            cancelAutoSave()
        } else {
            scheduleAutoLock()
            runWhenReady(null, false)
        }
    }

    override fun openAttachment(uri: Uri, mimeType: String) {
        // Audio plays inside the editor with the edit text's current text when canEdit allows it,
        // which it does unless a subclass overrides it; other types, or audio that cannot be
        // edited, use the base handling.
        if (mimeType.startsWith("audio")) {
            if (canEdit()) {
                audioPlayer!!.play(noteContext, uri, editText.text.toString())
                return
            }
        }
        super.openAttachment(uri, mimeType)
    }

    fun convertToRte() {
        // Reloads the editor with resources included and a forced web reload.
        this.loadRichTextContent("Convert note to rte.", true, true)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): ViewGroup {
        val contentView = super.onCreateContentView(inflater, container, savedState)

        // The edit button goes into the skittle container; when adding there throws, the error is
        // reported and the button goes onto the root view instead.
        editSkittle = inflater.inflate(R.layout.skittle_edit, contentView, false) as EditSkittle
        contentContainer = contentView.findViewById<View>(R.id.skittle_container) as ViewGroup
        try {
            contentContainer.addView(editSkittle)
        } catch (ex: Exception) {
            ErrorReporter.reportException(ex)
            contentView.addView(editSkittle)
        }

        skittlesController = SkittlesController()

        editSkittle.setEditClickListener(object : Runnable {
            override fun run() {
                EventTracker2.trackEvent("edit skittle", "CeNoteFragment", "edit", 0L)
                val activity = mActivity

                // In a voice main host where isAvailable holds, a tap opens the edit screen as a
                // new activity with the two pad-land extras; elsewhere editing is enabled in
                // place.
                if (activity is VoiceMainActivity && isAvailable(activity)) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    intent.putExtra("intent_param_pad_land_fragment_to_activity_click", true)
                    startActivityMaybeForResult(intent, -1)
                } else {
                    enableEditing()
                }
            }
        })

        composer.setiCeNoteRichTextListener(object : CeNoteRichTextListener {
            // Consumes the editor's edit click only in that same host case, and then opens the
            // edit screen with just the edit-click extra.
            override fun handleEditClick(): Boolean {
                val activity = mActivity
                var handled = false
                if (activity is VoiceMainActivity && isAvailable(activity)) {
                    handled = true
                }
                if (handled) {
                    val intent = createEditIntent()
                    intent.putExtra("intent_param_pad_land_edit_click", true)
                    startActivityMaybeForResult(intent, -1)
                }
                return handled
            }
        })

        // The page's events (menus, dialogs, content changes) reach their handlers through the router.
        val eventBridge = RichTextBridge(mActivity).also { it.setCeEditor(composer.editorBridge) }
        val eventRouter = CeEventRouter(EventContext(eventBridge, contentClass?.noteType ?: Editor.DEFAULT, account, this,
                mActivity, composer.eventParser, mHandler, composer, null, composer.attachments, WaveLoadQueue(eventBridge)))
        // Every event the editor emits is handed to the router.
        composer.ceEventConsumer = Consumer { eventRouter.route(it) }

        return contentView
    }

    override fun hasPendingEdits(): Boolean {
        // True when any of these holds: the public info is unavailable, content changed, the
        // conversion was put off, the notebook is not synced, the title changed, the role is
        // read-only member, or the note is collapsible. exitEditMode, isAutoFocus and the menus
        // use this to keep such notes uneditable.
        return (
                !getPublicInfo().isAvailableFor(
                    false,
                    account.info().getPrivilege() > 0
                )
                        || editState.contentChanged
                        || isTextChanged
                        || isRichTextSet
                        || isTitleChanged()
                        || getUserRole() == CooperationRole.MEMBER_READ.getRole()
                        || isCollapsible()
                )
    }

    override fun showAttachmentDefault(attachment: Attachment) {
        viewAttachment3(attachment, true, false)
    }

    open fun onNoteLockResult(editable: Boolean, callback: SuccessCallback?, response: NoteLockResponse?) {
        // A granted lock saves and then runs the callback. Without the lock the note is still
        // saved, then reloaded with convertToRte3, and a missing-lock event is tracked.
        if (response != null && response.status == NoteLockStatus.SUCCESS) {
            saveNoteWithCallback(editable, false, callback)
        } else {
            saveNoteWithCallback(editable, false, object : SuccessCallback {
                override fun onSuccess() {
                    reloadNote(noteUri, false, this@CeNoteFragment::convertToRte3, false)
                }
            })
            trackEvent("manuturn_to_rte_noeditlock")
        }
    }

    override fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.ce_command -> {
                // Without the feature flag the item is refused and the base handler is not asked.
                if (AppLocator.features().isCeCommandEnabled()) {
                    val ceCommandDialog = CeCommandDialog()
                    ceCommandDialog.setComposer(composer)
                    ceCommandDialog.show(mActivity.supportFragmentManager, "ce_command")
                    return true
                }
                return false
            }

            R.id.clip_again -> {
                // Shows dialog 3419, with the clip-again-cancel string as argument when clip data
                // exists and -424242 otherwise.
                betterShowDialog(
                    3419,
                    if (WebClipUtils.hasClipData(getAccount())) R.string.clip_again_cancel else -424242
                )
                return true
            }

            R.id.export_note_to_et -> {
                C2tViewHelper.logEvent(if (noteMeta.isSpaceNote) "space_note_menu" else "note_menu", "click_export_note")
                // Export type 2 for space notes and 1 otherwise.
                val type = if (noteMeta.isSpaceNote) 2 else 1
                EverTeamExporter.startExportFlow(getHostActivity(), type, guid)
                return true
            }

            R.id.undo_btn, R.id.redo_btn -> {
                // When the toolbar hides the undo item, or the legacy editor is not supported, the
                // undo and redo enabled states are copied to the bar, which fades in if hidden,
                // and its hide timer restarts. The base handler then performs the undo or redo.
                if (hiddenToolbarItems.contains(R.id.undo_btn) || !isLegacyEditorSupported()) {
                    bannerView.isEnabled = optionsMenu.findItem(R.id.undo_btn).isEnabled
                    bottomBarView?.isEnabled = optionsMenu.findItem(R.id.redo_btn).isEnabled
                    if (footerView.visibility != View.VISIBLE) {
                        val fadeIn = AnimationUtils.loadAnimation(appContext, R.anim.fade_in)
                        footerView.visibility = View.VISIBLE
                        footerView.startAnimation(fadeIn)
                    }
                    updateFooterVisibility(false, true)
                }
                return super.handleMenuItem(item)
            }

            R.id.full_screen -> {
                val activity1 = mActivity
                if (activity1 is TabletMainActivity) {
                    activity1.setFullScreen(true)
                }
                return true
            }

            R.id.full_screen_off -> {
                val act = mActivity
                if (act is TabletMainActivity) {
                    KeyboardUtils.hideKeyboard(act)
                    if (titleView.hasFocus()) {
                        titleView.clearFocus()
                    }
                    // Leaving full screen also leaves edit mode: the uno editor is made
                    // non-editable, others are blurred.
                    if (inEditMode) {
                        // Toggle to un-editable mode
                        LOG.debug("handleMenuItem(): Full screen off, Setting note back to view mode", null)
                        if (composer.isUnoEditor) {
                            composer.requestEditable(false)
                        } else {
                            composer.requestBlur()
                        }
                        inEditMode2 = false
                        setUserEditing(false, false, true)
                    }

                    if (composer != null) {
                        composer.setSelection(null)
                        composer.setShowKeyboardOnResume(false)
                    }
                    (mActivity as TabletMainActivity).setFullScreen(false)
                }
                return true
            }

            R.id.search_in_note -> {
                val listener = editorListener
                if (listener != null) {
                    listener.needsSelectAll = true
                    listener.startFindMode(item)
                }
                return true
            }

            R.id.create_template -> {
                // Plans other than BASIC and PLUS create the template directly; those two get an
                // upgrade dialog. The conversion event is tracked in both cases.
                if (account.getAccountPlan() != AccountPlan.BASIC && account.getAccountPlan() != AccountPlan.PLUS) {
                    composer.createTemplate()
                } else {
                    EventTracker2.trackEventWithExtra(
                        "templates", "show_upsell_message", "create_custom_template", null
                    )
                    val upsellMessage = mActivity.getString(R.string.dialog_template_upgrade_msg)
                    // "" is always empty, so the upsell content is the upgrade message.
                    val upsellContent = if (TextUtils.isEmpty("")) upsellMessage else ""
                    val dialog = ApplyJoinDialogs.createUpgradeDialog(
                        mActivity,
                        (mActivity as EvernoteFragmentActivity).getString(R.string.dialog_template_upgrade_title),
                        mActivity.getString(R.string.dialog_template_upgrade_msg),
                        upsellContent,
                        mActivity.getString(R.string.dialog_template_upgrade_btn_cancel),
                        TemplateUpsellRunnable(this),
                        TemplateCancelRunnable(this)
                    )
                    dialog.show()
                }
                EventTracker2.trackEvent("templates", "convert_to_template", "option", 0L)
                return true
            }

            R.id.note_view_send -> {
                // A published note offers to unpublish. The auth token falls back to "" when it
                // cannot be read, and after unpublishing the published state is checked again and
                // the title updated.
                if (hasPendingUpdate) {
                    ENAlertDialogBuilder(context).apply {
                        setMessage(R.string.unpublish_confirm_dialog_title)
                        setNegativeButton(R.string.confirm) { _, _ ->
                            val token = try {
                                AppLocator.accountManager().getCurrentAccount().info().getAuthToken()
                            } catch (e: Exception) {
                                ""
                            }
                            (superNoteHelper as SuperNoteHelperImpl).unpublishNote(token ?: "", guid, {
                                (superNoteHelper as SuperNoteHelperImpl).checkPublished(guid) {
                                    hasPendingUpdate = it
                                    updateToolbarTitle()
                                }
                            }, { })
                        }
                        setPositiveButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                    }.create().show()
                } else {
                    // With the attachment-file share preference on, the publish preview opens
                    // directly; otherwise the attachment types are checked on the io scheduler and
                    // a warning may come first.
                    if (AppPrefs.getBoolean(
                            mActivity,
                            "share_note_with_attachment_file",
                            false
                        )
                    ) {
                        openPublishPreview()
                    } else {
                        Observable.create(AttachmentTypeChecker(this))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(AttachmentWarningObserver(this))
                    }
                }
                return true
            }
            R.id.fix_rte_note -> {
                clearRichTextCache()
                return true
            }

            R.id.convert_note_to_pdf -> {
                exportNoteToPdf()
                return true
            }


            R.id.delete -> {
                // Saves behind a progress dialog and lets FinishAfterSaveCallback close editing or
                // the screen.
                saveWithProgress(false,
                    null,
                    FinishAfterSaveCallback(),
                    R.string.processing
                )
                return true
            }

            R.id.discard -> {
                saveWithCallback(object : Consumer<Boolean> {
                    override fun accept(prompt: Boolean) {
                        // The dialog is shown only when the save callback asks for a prompt and
                        // the fragment is still attached.
                        if (prompt && isAttachedToActivity) {
                            showDialog(3384)
                        }
                    }
                })
                return true
            }

            R.id.format_btn -> {
                // Focuses the editor and brings up the keyboard when neither the keyboard is up
                // nor the web view focused, so the format bar has something to act on.
                if (composer != null && mActivity != null && !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible && !composer.isWebViewFocused) {
                    composer.requestEditorFocus()
                    composer.scheduleShowKeyboard()
                }
                return super.handleMenuItem(item)
            }

            R.id.goto_note_version_list -> {
                val recordHistoryEnable = account.info().isNoteHistoryEnabled()
                LOG.debug("###### goto_note_version_list ==$recordHistoryEnable", null)
                // With note history enabled, the history list opens on the main thread, but only
                // while a host activity exists. Otherwise the paywall dialog appears. The event
                // carries parameters such as "note_id=<guid>,user_id=<id>".
                if (recordHistoryEnable) {
                    Observable.create<Boolean> { emitter ->
                        emitter.onNext(true) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NextObserver<Boolean> {
                            override fun onNext(t: Boolean) {
                                HistoryListActivity.start(
                                    getHostActivity() ?: return,
                                    noteGuid
                                )
                            }
                        })
                } else {
                    UpgradePaywallDialog(
                        context,
                        noteGuid, account
                    ).show()
                }
                val params = StringBuilder()
                params.append("note_id=").append(noteGuid)
                params.append(",user_id=").append(account.getUserId())
                EventTracker2.trackEventWithExtra("RTE", "click_noteversion", "from_more", params.toString())
                return true
            }

            R.id.slideshow -> {
                openGallery(null, 0)
                return true
            }

            R.id.fit_to_screen -> {
                val ceWebView: CeWebView? = (composer as RichTextComposerCe).webView
                // An already fitted web view updates its margins on the next layout, otherwise
                // immediately.
                if (ceWebView != null && ceWebView.isContentFitted()) {
                    composer.scheduleMarginUpdateOnLayout()
                } else {
                    composer.scheduleMarginUpdate()
                }
                return true
            }

            R.id.create_summary -> {
                val params = HashMap<AnalyticsKey, String>()
                val attr = HashMap<String, String>()
                val metadata = draft.getMetaInfo()
                if (metadata != null) {
                    attr["note_source_type"] = metadata.getSource()
                }
                params[AnalyticsKey.NOTE_ID] = guid
                params[AnalyticsKey.USER_ID] = AppLocator.accountManager().getCurrentAccount().getUserId().toString()
                EventTracker2.trackEventWithParams("auto_summary", "notedetail_menu", "click_make_summary", params, attr)
                // Outside edit mode the editor is first made editable, and RichTextCallback takes
                // over from there.
                if (inEditMode2) {
                    generateSummary()
                } else {
                    composer.setEditable(true, RichTextCallback(this))
                }
                return true
            }
            R.id.note_view_share -> {
                onNoteShareClicked()
                return true
            }
            R.id.copy_note_link -> {
                // Without the banner the note is saved behind a progress dialog and the link
                // copied afterwards by the refresh runnable; with it visible the link is copied at
                // once.
                if (!isBannerVisible) {
                    saveWithProgress(true,
                        CeNoteRefreshRunnable(this),
                        null,
                        R.string.saving_note)
                } else {
                    copyNoteLink()
                }
                return true
            }
            R.id.duplicate -> {
                EventTracker2.trackEvent("internal_android_context", "NewNoteFragment", "duplicateNote", 0L)

                val intent = Intent()
                intent.setClass(mActivity, NotebookPickerActivity::class.java)
                // In a linked notebook the current notebook is preselected only if it allows
                // creating notes. The restrictions come from notebookRestrictions, or from the int
                // at index 25 of helper row 0 when those are null.
                val hasExistingNotebook = if (isLinkedNotebook) {
                    val restrictionFlags = noteHelper.getInt(0, 25)
                    val restrictions = notebookRestrictions
                    !(restrictions ?: RestrictionsUtil.toNoteRestrictions(restrictionFlags)).isNoCreateNotes
                } else {
                    true
                }
                if (hasExistingNotebook) {
                    intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid)
                    intent.putExtra("EXTRA_FORCE_ITEM_SELECTION", true)
                }
                intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false)
                intent.putExtra("EXTRA_SHOW_CO_SPACE", true)

                val noteId = noteGuid
                val helper = VelviTraNoteHelper()
                // The role and space lookup runs on the io scheduler and turns errors into (0,
                // ""). The role then shapes the picker: for example MANAGER shows manager spaces
                // and only the current space, and MANAGER_CONTENT also limits it to spaces.
                helper.getRoleAndSpace(noteId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(Pair(0, "")).subscribe(object : NextObserver<Pair<Int, String>> {
                        override fun onNext(t: Pair<Int, String>) {
                            if (t == null) {
                                startActivityMaybeForResult(intent, 4)
                                return
                            }
                            val role = CooperationRole.valueOf(t.first)
                            intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", t.second)
                            if (role == CooperationRole.MANAGER_CONTENT) {
                                intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", true)
                            }
                            if (role == CooperationRole.ROLE_NONE
                                || role == CooperationRole.OWNER || role == CooperationRole.MANAGER || role == CooperationRole.MANAGER_CONTENT
                            ) {
                                intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                if (role == CooperationRole.MANAGER || role == CooperationRole.MANAGER_CONTENT) {
                                    intent.putExtra("EXTRA_SHOW_MANAGER_SPACE", true)
                                    intent.putExtra("EXTRA_ONLY_SHOW_CURRENT_CO_SPACE", true)
                                }
                            }
                            intent.putExtra("EXTRA_SPACE_DISABLE", false)
                            startActivityMaybeForResult(intent, 4)
                        }
                    })
                return true
            }

            R.id.simplify_formatting -> {
                composer.simplifyFormatting()
                return true
            }

            R.id.note_stats -> {
                // Counts first, then shows dialog 3438, the STATS dialog built in onCreateDialog.
                composer.updateCount(Runnable { betterShowDialog(3438) })
                return true
            }

            R.id.crash_web_view -> {
                val bcom = composer ?: throw NullPointerException()
                if (AppLocator.features().isWebViewCrashEnabled()) {
                    bcom.webView.loadUrl("chrome://crash")
                }
                return true
            }
            else -> {
            }
        }

        // Items not handled above, and handled ones that fall out of the when, go to the base
        // handler.
        return super.handleMenuItem(item)
    }

    override fun handlesRequestCode(requestCode: Int): Boolean {
        // Claims 118, the drawer action, and 4, the notebook picker, plus 5 and whatever the base
        // claims.
        return requestCode == 118 || requestCode == 5 || requestCode == 4 || super.handlesRequestCode(requestCode)
    }

    override fun viewAttachment(attachment: Attachment, preview: Boolean) {
        super.viewAttachment3(attachment, preview, false)
    }

    /**
     * Brings the menu drawable in line with getNavigationIcon; before the drawable exists this
     * does nothing.
     */
    protected open fun refreshNavigationIcon() {
        val menu = materialMenuDrawable
        if (menu != null) {
            val iconState = getNavigationIcon()
            menu.setIconState(iconState)
        }
    }

    interface SuccessCallback {
        fun onSuccess()
    }

    /** Saves the note (done closes the draft), then tells the callback on the main thread once it saved. */
    private fun saveNoteWithCallback(done: Boolean, keepDraft: Boolean, callback: SuccessCallback?) {
        saveNote(done, keepDraft, object : SaveCallback {
            override fun onSaved() {
                mHandler.post { callback?.onSuccess() }
            }
        })
    }

    /** Reloads the note (from uri when one is given), then runs onReloaded on the main thread. */
    private fun reloadNote(uri: Uri?, displayThrobber: Boolean, onReloaded: () -> Unit, fromLock: Boolean) {
        if (uri != null) {
            noteUri = uri
        }
        refreshNote(displayThrobber)
        updateLockState(fromLock)
        mHandler.post { onReloaded() }
    }

    /**
     * Composer readiness follows inEditMode, which setUserEditing sets (startEditing, exitEditMode).
     */
    override fun isComposerReady(): Boolean = inEditMode

    /**
     * Deletes the files directly inside the note's media directory, then reloads with resources
     * and without a forced web reload. A missing directory returns before the reload, and any
     * exception is only printed.
     */
    protected fun clearRichTextCache() {
        try {
            val mediaDir = getAccount().linkedNoteProvider.getNoteDirectory(getGuid(), isLinked, false)
            val tempImageDir = File(mediaDir)
            if (!tempImageDir.exists() || !tempImageDir.isDirectory) return
            val files = tempImageDir.listFiles() ?: return
            for (file in files) {
                file.delete()
            }
            loadRichTextContent("Force refresh rte note.", true, false)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Refreshes the lock state as a side effect and always reports the note loaded.
     */
    override fun isNoteLoaded(): Boolean {
        updateLockState(false)
        return true
    }

    protected fun showRightDrawerMenu() {
        // Ignored while the editor is busy or within 1000 ms of the last open, so double taps open
        // one drawer.
        if (richTextComposer.isBusy() || !overflowClickLimiter.isExpired()) {
            return
        }

        overflowClickLimiter.start()

        val menuIntent = Intent(appContext, if (TabletDetector.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java)
        // The drawer gets the current item states; its result comes back with request code 118 and
        // is handled in onActivityResult.
        menuIntent.putParcelableArrayListExtra("item_states", getMenuItemStates())

        if (isAttachedToActivity()) {
            startActivityForResult(menuIntent, 118)
        } else {
            LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult", null)
        }
    }

    fun launchTemplateGallery() {
        // Flags a refresh for the next resume, once the gallery returns.
        galleryLaunched = true

        // The checks run in order: a business current account, then any business account, then a
        // non-personal edition, else personal. Only the personal case uses the plain launch; the
        // other three open the gallery on the UNO category.
        val is_business = when {
            Global.accountManager().account.isBusinessAccount() -> {
                AccountType.BUSINESS_BUSINESS
            }
            Global.accountManager().accounts.any { it.isBusinessAccount() } -> {
                AccountType.BUSINESS_PERSIONAL
            }
            !Global.accountManager().account.info().isPersonalEdition() -> {
                AccountType.EN
            }
            else -> {
                AccountType.PERSIONAL
            }
        }
        if (is_business != AccountType.BUSINESS_BUSINESS && is_business != AccountType.BUSINESS_PERSIONAL && is_business != AccountType.EN) {
            TemplateGalleryActivity.launch(this, getAnalyticsId(), super.getNotebookGuid(), returnToPortal, categoryTemplateFrom, newNote, true, isLinked)
        } else {
            TemplateGalleryActivity.launchWithCategory(this, getAnalyticsId(), super.getNotebookGuid(), getPortalSource(), TemplateCategory.UNO, isLinked)
        }
    }

    override fun clipFullPage(description: String) {
        // The clip record uses row 0 of the note helper, and the linked notebook guid only when
        // the note is linked.
        val clipRecord = TwitterClip(getAccount(), noteHelper.getTitle(0), noteHelper.getNoteGuid(0),
                if (isLinked) noteHelper.getLinkedNotebookGuid(0) else null, ClipType.FULL_PAGE, noteHelper.getSourceUrl(0))
        WebClipUtils.saveClip(getAccount(), clipRecord, "note")
        // On phones the activity's own intent is reused as ACTION_VIEW for DrawerNoteViewActivity,
        // and the note is exited afterwards.
        if (!TabletDetector.isTablet()) {
            val intent = mActivity.intent
            intent.action = Intent.ACTION_VIEW
            if (TabletDetector.isTablet()) {
            }
            intent.setClass(mActivity, DrawerNoteViewActivity::class.java)
            startActivity(intent)
        }
        val builder = ClipDraftThread.ClipDraftBuilder(mActivity, getAccount())
        builder.setTitle(noteHelper.getTitle(0))
        builder.setPage(noteHelper.getSourceUrl(0), true, description)
        builder.setSourceUrl(noteHelper.getSourceUrl(0))
        if (!TabletDetector.isTablet()) {
            exitNote()
        }
    }

    fun onAwarenessChange(portraits: List<UserInfo>) {
        LOG.debug("###### awarenessChange portraits = " + portraits.size, null)
        headerController?.showCollaborators(portraits, getAnalyticsId())
    }

    protected fun selectMenuItem(itemId: Int) {
        // Selects the first menu item whose id matches, as if the user had tapped it.
        for (item in MenuUtil.getMenuItems(optionsMenu)) {
            if (item.itemId == itemId) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * A result of Activity.RESULT_OK with NB_CHANGED set means the notebook changed. Pending
     * edits are saved first so the parent handles the move with current content. Other results
     * pass straight through.
     */
    override fun onActivityResultData(resultCode: Int, data: Intent) {
        if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("NB_CHANGED", false)) {
            val runnable = object : Runnable {
                override fun run() {
                    super@CeNoteFragment.onActivityResultData(resultCode, data)
                }
            }
            saveThenRun(runnable, false)
        } else {
            super.onActivityResultData(resultCode, data)
        }
    }

    override fun loadNoteContent() {
        // Tries to take the edit lock only when the fragment is already in edit mode.
        if (inEditMode2) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock", null)
            tryLock(false)
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)", null)
        }
    }

    override fun setupEditor() {
        // URI drops go to the scroll view and text drops to the editor.
        scrollView?.let {
            DragDropHelper.setDragListener(it, dragListener, arrayOf("text/uri-list"))
        }
        DragDropHelper.setDragListener(richTextComposer, editBoxDragListener, arrayOf("text/plain"))
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote(attachmentForRecognitionIdsToReplace: Map<String, Attachment>?): String {
        return setRichTextFromNote2(attachmentForRecognitionIdsToReplace, false)
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote2(attachmentForRecognitionIdsToReplace: Map<String, Attachment>?, fromLock: Boolean): String {
        // The lock state is updated before the content is loaded, with the caller's fromLock flag.
        updateLockState(fromLock)
        LOG.debug("setRichTextFromNote(): " + attachmentForRecognitionIdsToReplace, null)
        return super.setRichTextFromNote2(attachmentForRecognitionIdsToReplace, fromLock)
    }

    fun scheduleAutoLock() {
        // Returns while the guard flag is true. Otherwise the auto save is cancelled, and, when no
        // edit lock is active and auto lock is allowed, the 300000 ms lock timeout restarts, so
        // five minutes without a new call fire lockTimeoutRunnable.
        if (autoSaveTimer.get()) {
            return
        }
        cancelAutoSave()
        if (!editLock.isActive() && !autoLockDisabled) {
            mHandler.removeCallbacks(lockTimeoutRunnable)
            mHandler.postDelayed(lockTimeoutRunnable, 300000L)
            autoSaveTimer.set(true)
        }
    }

    protected fun reloadRichTextContent(rte: String, includeResources: Boolean, forceWebReload: Boolean) {
        loadRichTextContent(rte, includeResources, forceWebReload)
    }

    /**
     * Runs on the UI thread and only for the CE composer with an editor bridge. The bridge
     * receives the label, true, and the resource and reload flags.
     */
    protected fun loadRichTextContent(rte: String, includeResources: Boolean, forceWebReload: Boolean) {
        mActivity.runOnUiThread {
            val composer = this.richTextComposer
            if (composer is RichTextComposerCe) {
                val bridge = composer.editorBridge
                if (bridge != null) {
                    bridge.initialize(rte, true, includeResources, forceWebReload)
                }
            }
        }
    }

    /** The restore shows the progress dialog until the editor has the version in place. */
    private fun onVersionProgress(version: NoteVersion, progress: Int) {
        LOG.debug("restore version ${version.desc}: $progress", null)
        // Progress below 100 shows the converting dialog and 100 or more hides it: 40 shows, 100
        // hides.
        mHandler.post {
            if (progress < 100) showConvertingProgress() else hideConversionProgress()
        }
    }

    private fun onVersionRestored(restored: Boolean) {
        // A restored version counts as an edit; a failure shows a toast.
        if (restored) {
            markEditMarked()
        } else {
            ToastUtils.show(R.string.note_history_recover_failed)
        }
    }

    protected fun restoreNoteVersion(json: JSONObject, version: NoteVersion) {
        // The restore runs on the io scheduler. An error is logged through logVersionError, the
        // progress is hidden and the failure toast shown. An exception while building the chain is
        // swallowed.
        try {
            richTextComposer.restoreVersion(json) { progress -> onVersionProgress(version, progress) }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnError(Companion::logVersionError).subscribe({ onVersionRestored(it) }, {
                        hideConversionProgress()
                        onVersionRestored(false)
                    })
        } catch (e: Exception) {
        }
    }

    @Throws(Exception::class)
    override fun openContentUrl(resource: String) {
        // Read-only mode uses the decryption request built with info; editable mode the plain one.
        if (richTextComposer.isReadOnlyMode()) {
            richTextComposer.executeScript(cryptoHelper.buildDecryptRequestWithInfo(resource).build().toString())
        } else {
            richTextComposer.executeScript(cryptoHelper.buildDecryptRequest(resource).build().toString())
        }
    }

    fun onRteConversionFinished(result: ConvertRteResult?) {
        // Any result other than ordinal 0 is a failure, including null, since null?.ordinal is
        // null. A menu conversion reports the failure in a dialog; the prompt path marks the note
        // edited and shows a toast.
        if (result?.ordinal != 0) {
            hideConversionProgress()
            if (convertOnSave) {
                trackConversionEvent("manuturn_to_rte_fail")
                showConvertFailedDialog(R.string.convert_rte_failed_other)
            } else {
                markEditMarked()
                trackConversionEvent("Autoturn_to_rte_fail")
                ToastUtils.show(R.string.convert_rte_failed_other)
            }
            return
        }

        // On success the note is saved, then locked and refreshed in the new format, and the
        // progress closes with a success toast.
        saveConvertedNote({
            _ ->
            lockAndInitNote()
            hideConversionProgress()
            if (convertOnSave) {
                trackConversionEvent("manuturn_to_rte_success")
                ToastUtils.show(R.string.convert_success)
            } else {
                markEditMarked()
                trackConversionEvent("Autoturn_to_rte_success")
                ToastUtils.show(R.string.convert_success)
            }
        })
    }

    /** Saves the note that the editor converted to rich text; onSaved(true) runs on the main thread once it is saved. */
    private fun saveConvertedNote(onSaved: (Boolean) -> Unit) {
        saveNoteWithCallback(false, false, object : SuccessCallback {
            override fun onSuccess() = onSaved(true)
        })
    }

    /** Takes the note's edit lock again and reloads the note, now in the rich text format. */
    private fun lockAndInitNote() {
        tryLock(true)
        refreshNote(false)
    }

    override fun onEditorReady() {
        super.onEditorReady()
        updateToolbarState()

        // The automatic edit runs only for NewNoteActivity hosts, with isEnabled holding and the
        // intent flag set, and is posted 100 ms later on the editor view.
        if (getOwnerActivity() is NewNoteActivity
                && isEnabled()
                && autoEditPending) {
            richTextComposer.postDelayed(AutoEditRunnable(this), 100L)
        }
    }

    override fun viewAttachment(attachment: Attachment, openExternal: Boolean, allowEdit: Boolean) {
        // An attachment whose URI is not yet a resource URI needs the note saved first. A save
        // starts only when no save task is already running, and failures to start are logged.
        if (!UriHelper.isResourceUri(attachment.getUri())) {
            LOG.debug("viewAttachment(): save first before viewing attachment", null)
            if (saveTask == null) {
                try {
                    saveNote(false)
                } catch (e: Exception) {
                    LOG.error("viewAttachment()", e)
                }
            }
            // After the save the attachment is prepared; ink gets its rendered PNG URI, and the
            // base viewer opens it.
            val afterSave = Runnable {
                prepareAttachment(attachment)
                if (attachment.inkSignature != null) {
                    val uri = EInkGlHelper.inkPngUri(getAccount().getUserId(), attachment.isLinked, attachment.guid)
                    attachment.setUri(uri)
                }
                super.viewAttachment(attachment, openExternal, allowEdit)
            }
            // An empty or unchanged note needs no save, so the dialog closes and the attachment
            // opens at once. Other errors end without opening it, and a null result uses the base
            // toast.
            saveWithProgress(false, afterSave, object : SaveAbortCallback() {
                override fun onSyncResult(saveResult: SaveResult?) {
                    LOG.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
                    if (saveResult != null) {
                        val error = saveResult.error
                        if (error == SaveResult.SaveError.ERROR_EMPTY_NOTE
                                || error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                            dismissDialog()
                            afterSave.run()
                        }
                        return
                    }
                    super.onSyncResult(saveResult)
                }
            }, R.string.saving_note)
        } else {
            LOG.debug("viewAttachment()", null)
            super.viewAttachment(attachment, openExternal, allowEdit)
        }
    }

    fun saveWithProgress(loadNote: Boolean, onSuccess: Runnable?, saveAbortCallback: SaveAbortCallback?, msgId: Int) {
        // The callback is resolved before posting, so a caller's own instance receives the
        // completion fields. The dialog is built on the main thread.
        val customAbortCallback = saveAbortCallback ?: SaveAbortCallback()
        ThreadHelper.runOnMainThread(object : Runnable {
            override fun run() {
                dismissDialogs()
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(msgId))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(true)
                // Cancelling closes the dialog and marks the callback cancelled. The save keeps
                // running, but the onSuccess runnable will not.
                progressDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        di.dismiss()
                        customAbortCallback.markCancelled()
                    }
                })
                progressDialog.show()
                savingDialog = progressDialog
                customAbortCallback.setCompletion(onSuccess, loadNote, progressDialog)
                // loadNote serves both as the wait-for-upload flag and as the first save flag.
                saveDraft(loadNote, false, loadNote, customAbortCallback)
            }
        })
    }

    override fun handleNoteLockTimeout() {
        LOG.debug("lock:handleNoteLockTimeout()", null)
        // Saves with done true, so the draft closes, and NoteLockSaveCallback then reloads, exits
        // edit mode and releases the lock.
        saveNote(true, false, NoteLockSaveCallback())
    }

    override fun showNotebookNotSyncedError() {
        isRichTextSet = true
    }

    override fun isToolbarVisible(): Boolean {
        // The intent extra is read on every call; without an activity or intent, the last stored
        // value is returned.
        if (getOwnerActivity() != null && getOwnerActivity()!!.intent != null) {
            isNoteLocked = getOwnerActivity()!!.intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
        }

        return isNoteLocked
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Message 101 rebuilds the note helper on a new thread. An empty guid or a null helper
            // ends it early. The app data map is reloaded, with failures only logged.
            101 -> {
                LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
                // Removing queued copies first collapses repeated refresh requests into this one.
                mHandler.removeMessages(101)
                showProgress(true)
                Thread(Runnable {
                    if (TextUtils.isEmpty(getGuid())) {
                        LOG.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty", null)
                        return@Runnable
                    }
                    val noteListHelper = createNoteHelper() ?: return@Runnable
                    noteAttributes = null
                    try {
                        noteAttributes = getAccount().notes().getAppDataMap(getGuid(), isLinked)
                    } catch (e: Throwable) {
                        LOG.error(e, null)
                    }

                    // Back on the handler, and only if not exited: the header is rebound with the
                    // permissions and workspace name, the content class is read from the new
                    // helper, and the helper is swapped under its lock before 102 is sent.
                    mHandler.post(object : Runnable {
                        override fun run() {
                            if (mbIsExited) {
                                return
                            }

                            val savedIntent = getResultIntent()
                            val intent = if (savedIntent != null) Intent(savedIntent) else Intent()
                            val currentPermissions = permissions
                            if (currentPermissions != null) {
                                intent.putExtra("PERMISSIONS", Permissions.toBundle(currentPermissions))
                            }
                            intent.putExtra("WORKSPACE_NAME", workspaceName)
                            headerController?.bindNote(noteListHelper, intent, null)

                            contentClass = ContentClass.fromString(noteListHelper.getContentClass(0))
                            refreshNoteInfo()
                            val tmpUpdateHelper = noteHelper
                            synchronized(noteHelperLock) {
                                noteHelper = noteListHelper
                                mActivity.invalidateOptionsMenu()
                                tmpUpdateHelper?.close()
                                mHandler.sendEmptyMessage(102)
                            }
                        }
                    })
                }).start()
                return true
            }
            102 -> {
                // Message 102 reloads the editor while the user is editing; otherwise the note is
                // discarded back to its stored state and edit mode ends. IO errors are logged, and
                // the progress hides either way.
                LOG.debug("MSG_LOAD_NOTE", null)
                mHandler.removeMessages(102)
                try {
                    if (inEditMode) {
                        refreshEditor(null)
                        onNoteLoaded(false)
                    } else {
                        writeNoteFile()
                    }
                } catch (e: IOException) {
                    LOG.error("error: ", e)
                }

                showProgress(false)
            }
        }

        // 102 also reaches the base handler, while 101 has already returned true.
        return super.handleMessage(msg)
    }

    @Throws(IOException::class)
    override fun writeNoteFile() {
        LOG.debug("discardChangesAndExitEditMode(): setRichTextFromNote", null)
        try {
            // exitEditMode sits in finally, so edit mode ends even when discarding or ending
            // editing throws.
            prepareDiscard(true)
            onEditingEnded()
        } finally {
            exitEditMode()
        }
    }

    override fun exitEditMode() {
        // Hides the keyboard only when the editor has focus and the keyboard is up, and clears the
        // selection.
        super.exitEditMode()

        LOG.debug("exitEditMode()", null)
        inEditMode2 = false
        if (richTextComposer != null) {
            if (richTextComposer.hasFocus() && mActivity != null && (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()) {
                LOG.debug("exitEditMode(): hide Keyboard", null)
                KeyboardUtils.hideKeyboard(mActivity, richTextComposer)
            }
            richTextComposer.setSelection(null)
            // The editor stays editable only when it is not in read-only mode and hasPendingEdits
            // is false.
            richTextComposer.setEditable(!richTextComposer.isReadOnlyMode() && !hasPendingEdits())
            if (richTextComposer.isReadOnlyMode()) {
                richTextComposer.setReadOnlyRendering(false)
            } else {
                richTextComposer.renderEditable()
            }
            richTextComposer.setShowKeyboardOnResume(false)
        }

        setUserEditing(false, false, false)
        updateToolbarTitle()
    }

    fun showDecryptionDialog(param: JSONObject, ownerId: String, resourceGuid: String, decryptionHint: String) {
        // The crypt info and the request are stored before dialog 3410 opens, so the password
        // handling finds them.
        cryptoHelper.setCryptInfo(param)
        decryptionRequest = DecryptionRequest(ownerId, decryptionHint, resourceGuid)
        showDialog(3410)
    }

    /**
     * Personal notes link with the account's own user id and web prefix (its shard's address,
     * ending in /). Linked notes need the owner id, fetched asynchronously. A null record or an
     * owner id of 0 fails with a toast.
     */
    protected fun copyNoteLink() {
        try {
            EventTracker2.trackEvent("internal_android_context", "NewNoteFragment", "copy_note_link", 0L)
            val noteGuid = noteHelper.getNoteGuid(0)
            val userId = getAccount().getUserId()
            val serviceUrl = getAccount().info().getWebPrefixUrl()
            if (isLinked) {
                val linkedNotebookGuid = noteHelper.getLinkedNotebookGuid(0)
                // The owner id is fetched on a background task; results that arrive after the
                // fragment left its activity are ignored.
                NoteLinkAsyncTask(getAccount(), linkedNotebookGuid, object : AsyncCallback<Any> {
                    override fun onResult(error: Exception?, result: Any?) {
                        val notebookInfo = result as LinkedNotebookRecord?
                        if (isAttachedToActivity()) {
                            try {
                                if (error != null) {
                                    LOG.error("result", error)
                                    ToastUtils.showToast(R.string.operation_failed, 1, 0)
                                } else if (notebookInfo == null) {
                                    LOG.error("notebook info is null noteguid= " + noteGuid + " linkedNBGuid=" + linkedNotebookGuid,
                                            null)
                                    ToastUtils.showToast(R.string.operation_failed, 1, 0)
                                } else if (notebookInfo.ownerUserId == 0) {
                                    ToastUtils.showToast(R.string.operation_failed, 1, 0)
                                    LOG.error("could not get owner userid noteguid= " + noteGuid + " linkedNBGuid="
                                            + linkedNotebookGuid, null)
                                } else {
                                    ClipboardUtils.copyToClipboard(NoteLinkUtils.buildPublicNoteUrl(noteGuid, "" + notebookInfo.ownerUserId,
                                            notebookInfo.linkedNotebook.getWebApiUrlPrefix()), true)
                                }
                            } catch (e: Exception) {
                                LOG.error("result", e)
                                ToastUtils.showToast(R.string.operation_failed, 1, 0)
                            }
                        }
                    }

                    override fun onCancelled() {}
                }).start()
            } else {
                ClipboardUtils.copyToClipboard(NoteLinkUtils.buildPublicNoteUrl(noteGuid, "" + userId, serviceUrl), true)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(R.string.operation_failed, 1, 0)
        }
    }

    override fun onRichTextSaved(noteGuid: String) {
        super.onRichTextSaved(noteGuid)
        // After a rich-text save the reminder and the menu are refreshed.
        updateToolbarState()
    }

    fun enableEditing() {
        // Focus waits for the editable callback, so it reaches an editor that can take input.
        richTextComposer.setEditable(true, object : RichTextComposerCe.EditableCallback {
            override fun onEditable() {
                richTextComposer.focusEditor()
            }
        })
    }

    override fun isAutoFocus(): Boolean {
        return !hasPendingEdits()
    }

    private var pendingRunnable: Runnable? = null

    protected var isLoaded = false

    private var isRestored = false

    private var elapsedTimer = ElapsedTimer(1000L)

    fun openNoteLink(uri: Uri) {
        // These flags make the next SAVE_NOTE_DONE and the result for request 120 reload the note.
        isKeyboardShown = true
        galleryLaunched = false
        openingNoteLink = true
        startActivityForResult(Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java), 120)
    }

    override fun getLayoutResId(): Int {
        // The tablet layout is picked by isTablet2.
        return if (TabletDetector.isTablet2())
            R.layout.ce_new_note_layout_tablet
        else
            R.layout.ce_new_note_layout
    }

    override fun onEditButtonClicked() {
        // A locked notebook ignores the button; otherwise the button toggles between finishing
        // editing and entering edit mode.
        if (isNotebookLocked) {
            return
        }

        if (inEditMode) {
            finishEditing()
        } else {
            enterEditMode(true)
        }
    }

    protected fun duplicateNote(
        newTitle: String?, duplicateResources: Boolean,
        duplicateGuid: String?,
        spaceGuid: String?,
        targetNotebookGuid: String?
    ) {
        // Copies the note under its current guid from AccountUpdateGuids on the thread-pool
        // executor. Results after detaching are dropped.
        DuplicateNoteAsyncTask(this, AccountUpdateGuids.getInstance()
            .getUpdateGuid(account, guid2), notebookGuid, isLinked, newTitle,
            duplicateResources, spaceGuid, targetNotebookGuid, object : AsyncCallback<Any> {
                override fun onCancelled() {
                    LOG.debug("cancelled - called", null)
                }

                override fun onResult(errorCode: Exception?, errorData: Any?) {
                    if (!isAttachedToActivity) {
                        return
                    }
                    if (errorCode != null) {
                        ToastUtils.showToast(R.string.create_error, 0, 0)
                    } else if (errorData != null) {
                        // A null duplicateGuid gives a plain done toast. Otherwise the message
                        // names it and says spaces when a space or a target notebook was given,
                        // and notebook otherwise.
                        if (duplicateGuid == null) {
                            ToastUtils.showToast(R.string.done, 0, 0)
                        } else {
                            val isSpaceTarget = !TextUtils.isEmpty(spaceGuid)
                                    || !TextUtils.isEmpty(targetNotebookGuid)
                            if (isSpaceTarget) {
                                EventTracker2.trackEvent(
                                    "SPACE",
                                    "copy_note",
                                    "copy_note_success",
                                    null
                                )
                            }
                            ToastUtils.showTextToast(
                                getString(
                                    R.string.note_duplicated,
                                    duplicateGuid,
                                    getString(if (isSpaceTarget) R.string.spaces else R.string.notebook)
                                ), 0
                            )
                        }
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Stores the QZone share flag with a timestamp in the note's draft metadata
     */
    fun saveQzoneShareDraft(platform: String) {
        try {
            // Stored under QZONE_SHARE_FLAG as "<platform>,<current time in ms>"; any failure is
            // only printed.
            DraftEditHelper(
                analyticsId, note.draft.notebookGuid, isLinked, account.accountInfo()
            ).updateNoteMetadata(
                mActivity, "QZONE_SHARE_FLAG", "$platform,${System.currentTimeMillis()}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCancelDecryptDialog(editText: EditText) {
        // Outside edit mode the keyboard opened for the password is hidden again.
        if (!inEditMode2) {
            LOG.debug("onCancelDecryptDialog(): hide Keyboard", null)
            KeyboardUtils.hideKeyboardForView(mActivity, editText)
        }
        super.onCancelDecryptDialog(editText)
    }

    override fun handleClipUrl(url: String?, parseSource: Long) {
        super.handleClipUrl(url, parseSource)
    }

    fun markRteDismissed() {
        // The user put the conversion off: the tip hides and needsRteConversion turns false.
        isTextChanged = true
        updateRteTip(false)
    }

    override fun onNoteShareClicked() {
        EventTracker2.trackEvent(
            "note_share",
            "click_note_share",
            "",
            null
        )
        // A tap while other actions are pending is ignored.
        if (hasPendingActions()) {
            LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)
        } else {
            // A note that is idle, saved and not saving shares at once, after the conversion
            // prompt if it still needs conversion.
            if (autoSaveScheduler.isIdle() && hasBeenSaved() && !isSaving()) {
                if (needsRteConversion()) {
                    showTurnToRteDialog()
                } else {
                    super.onNoteShareClicked()
                }
            } else {
                val shareRunnable = object : Runnable {
                    override fun run() {
                        if (needsRteConversion()) {
                            showTurnToRteDialog()
                        } else {
                            super@CeNoteFragment.onNoteShareClicked()
                        }
                    }
                }
                // Otherwise the note is saved with the upload wait, and the share runs once
                // ShareSaveCallback sees the note synced or unchanged.
                saveWithProgress(true, shareRunnable, ShareSaveCallback(shareRunnable), R.string.saving_note)
            }
        }
    }

    @Throws(IOException::class)
    fun getDraftPath(): String {
        return note.content
    }

    override fun handleVoiceNoteSyncBroadcast(
        context: Context?,
        intent: Intent
    ): Boolean {
        LOG.info("handleSyncEvent()::start::mbExited=$mbIsExited action=${intent.action}", null)
        // Returns false without handling while detached, after exit, or without a note helper.
        if (!isAttachedToActivity || mbIsExited || noteHelper == null) {
            return false
        }

        val action = intent.action
        // For a stored note, a chunk counts when its linked notebook matches: both null, or equal
        // strings. A match refreshes now if resumed, otherwise on the next resume.
        if ("com.obnevio.voicenote.action.CHUNK_DONE" == action && !newNote) {
            val currentNotebook = linkedNotebookGuid
            // Requires the intent to carry extras.
            val updatedNotebook = intent.extras!!.getString("linked_notebook_guid")
            LOG.debug("handleSyncEvent(): Chunk Done: $currentNotebook / $updatedNotebook", null)
            if (currentNotebook == null && updatedNotebook == null || currentNotebook != null
                && currentNotebook == updatedNotebook
            ) {
                if (isResumed) {
                    refreshNoteAsync("Action Chunk Done containing this notebook, so update", true)
                } else {
                    galleryLaunched = true
                }
                LOG.debug("handleSyncEvent(): Action Chunk Done containing this notebook, so update", null)
            } else {
                LOG.debug("handleSyncEvent(): Action Chunk Done NOT containing this notebook, so don't update", null)
            }
        }

        val guid = intent.getStringExtra("guid")
        if ("com.obnevio.voicenote.action.SAVE_NOTE_DONE" == action) {
            // Saves with note_type 3 are ignored, as are saves while this fragment has no guid.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false
            }

            if (guid2 == null) {
                return false
            }

            // A save of this note, by its guid or its old guid, after a note link was opened
            // schedules a reload.
            if (isKeyboardShown && (TextUtils.equals(guid, guid2) || guid2 == intent.getStringExtra(
                    "old_guid"))
            ) {
                LOG.debug("Note $guid2 was saved after opening a noteLink", null)
                galleryLaunched = true
            }

            if (!mActivity.isActivityStarted() && TextUtils.equals(guid, guid2)) {
                LOG.debug("Note $guid2 was saved outside (e.g.in widget), while activity was in pause", null)
                galleryLaunched = true
            }
        } else if ("com.obnevio.voicenote.action.NOTE_UPLOADED" == action) {
            val newGuid = intent.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")
            val finalNotebook = intent.getStringExtra("notebook_guid")
            // On upload the guid and helpers are swapped, the notebook guid updated, and a pending
            // transcription ends; other notes give an empty result, so none of this runs.
            onBgSyncFinished(oldGuid, newGuid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    io.reactivex.functions.Consumer<Boolean> {
                        if (isDirty) {
                            refreshRightDrawerMenu(this)
                        }
                        notebookGuid = finalNotebook
                        transcribeAudio()
                    },
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION
                )
        } else if (TextUtils.equals(guid, guid2)) {
            when (action) {
                "com.obnevio.voicenote.action.CONTENT_DONE" -> {
                    if (TextUtils.equals(guid, guid2)) {
                        // CONTENT_DONE refreshes only when its usn differs from row 0 of the
                        // helper, so the fragment's own saves do not reload.
                        val usn = intent.getIntExtra("usn", 0)
                        if (usn != noteHelper.getUsn(0)) {
                            refreshNoteAsync(action, false)
                        }
                    }
                }
                "com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL" -> {
                    if (TextUtils.equals(guid, guid2)) {
                        refreshNoteAsync(action, false)
                    }
                }
                "com.obnevio.voicenote.action.REMINDER_UPDATED" -> {
                    refreshNoteAsync(action, false)
                }
            }
        }
        // Every event that got this far, handled or not, also goes to the base.
        return super.handleVoiceNoteSyncBroadcast(context, intent)
    }

    override fun focusNoteContent() {
        composer.requestContentFocus()
    }

    fun getLogParams(): Map<AnalyticsKey, String> {
        return NoteIdMap()
    }

    protected fun showTurnToRteDialog() {
        // Resets isEditMarked so that either answer makes the next markEditMarked call forward
        // again.
        trackRteEvent("show_turn_to_rte_window")
        isEditMarked = false
        DialogHelper.createENAlertDialogBuilder(context)
            .setTitle(R.string.rte_convert_dialog_title)
            .setMessage(R.string.rte_convert_dialog_message)
            .setPositiveButton(R.string.rte_convert_now
            ) { dialog, which ->
                trackRteEvent("click_turn_now")
                // Converting now starts with image detection on and without taking the lock, since
                // the dialog path sets isInNoteMenu false.
                convertOnSave = false
                startRteConversion(true, false)
                dialog.dismiss()
            }
            .setNegativeButton(R.string.rte_convert_not_now
            ) { dialog, which ->
                trackRteEvent("click_turn_later")
                markEditMarked()
                dialog.dismiss()
            }
            .create().show()
    }

    protected fun showConvertingProgress() {
        // Built once, cannot be cancelled by back or an outside touch, and shown again on later
        // calls.
        if (convertingProgressDialog == null) {
            val progressDialog = ProgressDialog(mActivity).apply {
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(appContext.getString(R.string.rte_converting))
            }
            convertingProgressDialog = progressDialog
        }
        convertingProgressDialog?.show()
    }

    protected fun hideConversionProgress() {
        convertingProgressDialog?.dismiss()
    }

    /** The note is still in the older editor's format, and the user has not put its conversion off. */
    protected fun needsRteConversion(): Boolean = isLegacyEditorSupported() && !isTextChanged

    /** Shows the tip that offers the conversion to the new editor (its stub inflates then), or hides it. */
    private fun updateRteTip(show: Boolean) {
        progressStub?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun createDraftListener(): DraftHandler {
        // Dirty checks go through ContentDirtyChecker, which also asks the web editor.
        return ContentDirtyChecker()
    }

    override fun getHostActivity(): EvernoteFragmentActivity? {
        // The parent activity is used when there is one; a null parent falls back to the base
        // host.
        return super.getParentActivity() as EvernoteFragmentActivity? ?: super.getHostActivity()
    }

    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        if (noteHelper != null) {
            val originUrl = noteHelper.getSourceUrl(0)
            if (originUrl != null) {
                Patterns.WEB_URL.matcher(originUrl).matches()
            }
        }
        val repository = VelviTraNoteRepository()
        // Blocks until the repository answers, defaulting to (0, ""). No role, owner and
        // manager-content count as self-owned, which shows the copy-link and delete items.
        val pair = repository.getRoleAndSpace(guid2).blockingFirst(Pair(0,""))
        val isSelfOwnedSpace = pair == null || pair.first == 0 ||
                (CooperationRole.valueOf(pair.first) == CooperationRole.OWNER ||
                        CooperationRole.valueOf(pair.first) == CooperationRole.MANAGER_CONTENT)
        when (item.itemId) {
            R.id.ce_command, R.id.create_android_shortcut, R.id.fit_to_screen, R.id.create_template,
            R.id.create_shortcut, R.id.remove_shortcut, R.id.convert_note_to_pdf, R.id.clip_again,
            R.id.export_res, R.id.duplicate, R.id.goto_source, R.id.hdr_btn_settings, R.id.create_summary,
            R.id.simplify_formatting, R.id.fix_rte_note, R.id.restore_note, R.id.slideshow, R.id.share,
            R.id.note_view_send, R.id.btn_save_n_continue, R.id.note_view_work_chat,
            R.id.export_note_to_et, R.id.goto_note_version_list, R.id.note_permissions -> item.isVisible = false
            R.id.crash_web_view -> item.isVisible = AppPrefs.TestPrefs.showCeCrashButton.value()
            R.id.copy_note_link -> item.isVisible = !isInTrash() && isSelfOwnedSpace
            // Expunge shows only in trash, and only when the notebook's restrictions, linked or
            // not, are absent or allow expunging.
            R.id.expunge_note -> if (isInTrash()) {
                if (isLinked) {
                    item.isVisible = linkedNotebookRestrictions == null || !linkedNotebookRestrictions.isNoExpungeNotes
                } else {
                    item.isVisible = notebookRestrictions == null || !notebookRestrictions.isNoExpungeNotes
                }
            } else {
                item.isVisible = false
            }
            R.id.full_screen -> {
                // Full screen is offered on a tablet host not yet in full screen, or on a voice
                // host where isAvailable is false. full_screen_off mirrors these conditions.
                item.isVisible = mActivity is TabletMainActivity &&
                        !(mActivity as TabletMainActivity).isFullScreen()
                item.isVisible = item.isVisible || mActivity is VoiceMainActivity &&
                        !isAvailable(mActivity)
            }
            R.id.full_screen_off -> {
                item.isVisible = mActivity is TabletMainActivity && (mActivity as TabletMainActivity)
                    .isFullScreen()
                item.isVisible = item.isVisible || mActivity is VoiceMainActivity &&
                        isAvailable(mActivity)
            }
            R.id.search_in_note -> item.isVisible = AppLocator.features().isEnabledForAccount(
                Features.Feature.IN_NOTE_SEARCH, account) && !isInTrash()
            R.id.discard -> {
                item.isEnabled = canDiscard()
                item.isVisible = !isInTrash()
            }
            R.id.delete -> {
                item.isVisible = !isInTrash() && isSelfOwnedSpace
                if (!isInTrash()) {
                    if (newNote) {
                        item.isEnabled = true
                    } else {
                        super.prepareMenuItem(menu, item)
                    }
                }
            }
            R.id.redo_btn, R.id.undo_btn -> {
                super.prepareMenuItem(menu, item)
                if (item.itemId == R.id.undo_btn) {
                    bannerView?.isEnabled = item.isEnabled
                } else {
                    bottomBarView?.isEnabled = item.isEnabled
                }
                // Undo and redo stay visible only when the legacy editor is supported, after the
                // base state is copied to the bar.
                item.isVisible = item.isVisible && isLegacyEditorSupported()
            }
            R.id.note_view_share -> {
                if (ShareManager.getInstance().isPublicShareEnabled) {
                    item.isVisible = !isInTrash()
                    if (!isInTrash()) {
                        super.prepareMenuItem(menu, item)
                    }
                } else {
                    item.isVisible = false
                }
                // Sharing is enabled only when the parent intent's CO_SPACE_ROLE is owner, with
                // owner as the default. For notes in VelviTra the repository role must also be
                // owner, read with blocking calls.
                if (getParentActivity() != null) {
                    item.isEnabled = getParentActivity().intent.getIntExtra(
                        "CO_SPACE_ROLE",
                        CooperationRole.OWNER.role
                    ) == CooperationRole.OWNER.role
                }
                val isInVelviTra = VelviTraNoteRepository().hasNote(analyticsId).blockingFirst(false)
                if (isInVelviTra) {
                    val roleWrapper = VelviTraNoteRepository()
                        .getRoleAndSpace(analyticsId, account.userId.toString()).blockingFirst() as Pair<Int?, String>
                    if (roleWrapper.first != null) {
                        if (roleWrapper.first != CooperationRole.OWNER.role) {
                            item.isEnabled = false
                        }
                    }
                }
            }
            else -> super.prepareMenuItem(menu, item)
        }
    }

    override fun getPublicInfo(): ContentClass {
        // Without a note the public info is ContentClass.EMPTY.
        return if (note == null) {
            ContentClass.EMPTY
        } else note.noteLink

    }

    protected fun getSendIcon(): Drawable {
        var icon: Drawable
        // A published note gets its own icon; otherwise the send icon is tinted gray in trash and
        // green elsewhere.
        if (hasPendingUpdate) {
            icon = resources.getDrawable(R.drawable.redesign_vd_note_send_published, null)
        } else {
            val wrapDrawable = DrawableCompat.wrap(
                appContext.resources.getDrawable(
                    R.drawable.redesign_vd_note_send,
                    null
                )
            )
            DrawableCompat.setTint(
                wrapDrawable,
                if (isInTrash()) appContext.resources.getColor(R.color.icon_color_gray) else appContext.resources.getColor(
                    R.color.icon_color_green
                )
            )
            icon = wrapDrawable
        }
        return icon
    }

    protected fun convertToRte2() {
        // The menu path converts with detection and the lock, and convertOnSave makes failures
        // show a dialog.
        convertOnSave = true
        startRteConversion(true, true)
    }

    override fun getCreatedTime(): Long {
        // Once the editor's content is loaded, returns the editor's total attachment size, 0
        // without attachments; before that, attachmentSize.
        return if (composer != null && (composer as RichTextComposerCe).isContentLoaded) {
            val a = (composer as RichTextComposerCe).attachments
            LOG.debug("USE*** richtextcomposer attachment size ${a?.totalSize ?: 0L}", null)
            a?.totalSize ?: 0L

        } else {
            LOG.debug("USE*** newnotefragment attachment size $attachmentSize", null)
            attachmentSize
        }

    }

    override fun getUpdatedTime(): Long {
        // The same choice for the local attachment size, falling back to filteredAttachmentSize.
        return if (composer != null && (composer as RichTextComposerCe).isContentLoaded) {
            val a = (composer as RichTextComposerCe).attachments
            a?.localSize ?: 0L
        } else {
            filteredAttachmentSize
        }
    }

    fun getAttachments(): ArrayList<Attachment> {
        // Only the attachment list is kept; the adapter items filled alongside are dropped.
        val list = ArrayList<Attachment>()
        val unsavedList = ArrayList<AttachmentAdapter.AttachmentItem>()
        addUnsavedAttachments(list, unsavedList)
        return list
    }

    fun getSpaceId(): String {
        // Blocks until the repository answers, with "" when there is no space.
        return VelviTraNoteHelper().getSpaceIdByNote(guid).blockingFirst("")
    }

    /**
     * Runs convert (it saves the note, under its edit lock when lockNote is set); once it is saved
     * the editor loads the note in the rich text format.
     */
    private fun convertNote(detectImages: Boolean, lockNote: Boolean, convert: (Boolean, Boolean, SuccessCallback) -> Unit) {
        convert(detectImages, lockNote, object : SuccessCallback {
            override fun onSuccess() = convertToRte()
        })
    }

    protected fun startRteConversion(isConfirmBox: Boolean, isInNoteMenu: Boolean) {
        // Offline conversion fails at once with the network dialog. Otherwise isConfirmBox becomes
        // the detect-images flag and isInNoteMenu the lock flag.
        if (DeviceHelper.isOffline(context)) {
            showConvertFailedDialog(R.string.convert_rte_failed_network)
        } else {
            convertNote(isConfirmBox, isInNoteMenu, ::convertToRte)
        }
    }

    override fun onToolbarAction() {
        handleToolbarAction()
    }

    protected override fun refreshNoteFromServer() {
        // Shows dialog 3408 and cancels any pending refresh before asking the lock manager to
        // update the local note. The result goes to noteLockCallback, and dialog 3379 is removed.
        // Any exception stops refreshing and shows a toast.
        try {
            EventTracker2.trackEvent("note", "note_action", "refresh", 0L)
            showProgressDialog(3408)
            mHandler.removeCallbacks(pendingRefresh)
            getAccount().noteLockManager.updateLocalNote(getGuid2(), noteDirty, noteTitle, noteContent, linkedNotebook, object : LockCallback {
                override fun onResult(result: SyncResult) {
                    noteLockCallback.onResult(result)
                    betterRemoveDialog(3379)
                    stopRefreshing()
                }
            })
        } catch (e: Throwable) {
            stopRefreshing()
            mHandler.removeCallbacks(pendingRefresh)
            ToastUtils.showToast(R.string.operation_failed, 1, 0)
            LOG.error("refreshNoteFromServer() exception:", e)
        }
    }

    @NonNull
    internal fun getMenuItemStates(): ArrayList<RightDrawerCeMenuActivity.MenuItemState> {
        // One state per options-menu item, in menu order, adjusted for the drawer.
        val items = ToolbarUtils.getMenuItems(optionsMenu)
        val mips = ArrayList<RightDrawerCeMenuActivity.MenuItemState>(items.size)
        for (item in items) {
            val mis = RightDrawerCeMenuActivity.MenuItemState(item)

            when (item.itemId) {
                R.id.delete ->
                    if (getHostActivity() != null) {
                        // Delete is disabled for the read-only member role from the host intent,
                        // where owner is the default.
                        mis.enabled = getHostActivity()!!.intent.getIntExtra("CO_SPACE_ROLE", CooperationRole.OWNER.role) != CooperationRole.MEMBER_READ.role
                    }

                R.id.convert_note_to_pdf, R.id.export_res, R.id.goto_note_version_list -> {
                    // When the hint applies, these items are also disabled for read-only notes.
                    if (shouldShowHint()) {
                        mis.enabled = item.isEnabled && !isNoteReadOnly
                    } else {
                        mis.enabled = item.isEnabled
                    }
                }
                R.id.redo_btn, R.id.undo_btn -> mis.visible = !hasPendingEdits()

                R.id.create_template, R.id.create_summary, R.id.create_shortcut, R.id.remove_shortcut -> {
                    mis.title = item.title.toString()
                    mis.enabled = item.isEnabled
                    mis.visible = item.isVisible
                }
                R.id.context, R.id.note_stats, R.id.note_view_work_chat -> mis.visible = false
                R.id.fit_to_screen -> mis.title = item.title.toString()
            }

            mips.add(mis)
        }
        return mips
    }

    override fun buildDialog(id: Int, arg: Int): Dialog? {
        return when (id) {
            // The note lock dialog is not built for a locked notebook.
            3428 -> {
                if (isNotebookLocked) {
                    null
                } else createNoteLockDialog(id)
            }
            else -> super.buildDialog(id, arg)
        }
    }

    /**
     * Start editing the note.
     *
     * @param onDraftsLoaded Code to run once a draft is available. If null, then nothing will be run.
     * @param enableEditable Should editing mode be enabled (triggers a UI change)
     */
    fun startEditing(onDraftsLoaded: Runnable? = null, enableEditable: Boolean = true) {
        LOG.debug("startEditing()", null)

        // Enters edit mode once: the skittle is refreshed if the user was already editing, and the
        // view is initialised.
        if (enableEditable && !inEditMode2) {
            LOG.debug("startEditing(): entering edit mode", null)
            inEditMode2 = true
            if (inEditMode) {
                updateEditSkittleAppearance()
            }
            onInitView()
        }

        // A user already editing with a draft only gets the callback. Without a draft the method
        // goes on and redoes the setup.
        if (inEditMode) {
            LOG.debug("startEditing(): mIsUserEditing is true, exiting method", null)
            if (draft != null) {
                if (onDraftsLoaded != null) {
                    onDraftsLoaded.run()
                }
                return
            } else {
                LOG.debug("startEditing(): mIsUserEditing is true, but drafts is false, this is a really messed up state, lets redo this", null)
            }
        }

        // Tablet hosts focus the editor and raise the keyboard if needed, then dismiss the
        // skittle, on the main thread.
        if (mActivity is TabletMainActivity) {
            val run = object : Runnable {
                override fun run() {
                    if (isAttachedToActivity() && !mActivity.isSoftKeyboardVisible()) {
                        (composer as RichTextComposerCe).focusEditor(false)
                        (mActivity as TabletMainActivity).setSoftKeyboardVisible(true)
                    }

                    if (editSkittle != null) {
                        editSkittle!!.dismiss()
                    }
                }
            }
            if (DeviceHelper.isMainThread()) {
                run.run()
            } else {
                mHandler.post(run)
            }
        }

        // The edit lock is requested only when none is active and the notebook is not locked;
        // noteLockCallback handles the answer.
        if (!editLock.isActive() && !isNotebookLocked) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
            getAccount().noteLockManager.acquireLock(getGuid2(), noteDirty, linkedNotebook, noteLockCallback)
        }

        // A missing draft is loaded in the background, and the callback runs once it is ready;
        // otherwise the callback runs now.
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft", null)
            loadDraft(onDraftsLoaded)
        } else if (onDraftsLoaded != null) {
            onDraftsLoaded.run()
        }

        // Marked as editing only after the lock request and the draft load have been started.
        setUserEditing(true, false, false)
    }

    protected override fun updateMenuItemState(item: MenuItem, saving: Boolean) {
        val role = this.noteRestrictions
        // Enabled when there are no restrictions, or sharing is allowed and, while saving, public
        // sharing is allowed too.
        item.setEnabled(role == null || !role.noShare && (!saving || !role.noSharePublicly))

        // Hidden in edit mode; when saving, visibility follows the account's public-sharing right;
        // otherwise visibility is left as it is.
        if (inEditMode2) {
            item.setVisible(false)
        } else if (saving) {
            item.setVisible(getAccount().getAccountInfo().canSharePublicly())
        }
    }

    protected override fun importAttachment(uri: Uri?, mimeTypeOverride: String?): Boolean {
        // Clears the editor's attachment edit reference before importing, so the import does not
        // replace the attachment last edited.
        composer.clearAttachmentEditRef()
        return super.importAttachment(uri, mimeTypeOverride)
    }

    /**
     * Gives the attachment that the drop's import queued last its name (the uri's last segment)
     * and, when known (not -1), its size; the action only goes to the log.
     */
    private fun queueAttachment(uri: Uri, index: Int, action: String?, mimeType: String?, size: Long) {
        // index counts back from the end: with three pending attachments index 0 is the third one.
        // An index out of range returns without change.
        val queued = pendingAttachments.getOrNull(pendingAttachments.size - 1 - index) ?: return
        LOG.debug("queueAttachment(): $uri ($mimeType) for $action", null)
        queued.filename = uri.lastPathSegment
        if (size >= 0) {
            queued.length = size
        }
    }

    /**
     * START_TRANS_VOICE waited for this upload (only uploaded audio can be transcribed): the wait
     * ends here, once. The request itself belongs to the note transcription client, which the tree
     * does not hold yet (see the report); until then the note is only marked as asked for.
     */
    private fun transcribeAudio() {
        if (!audioTranscribePending) {
            return
        }
        // Cleared before logging, so a second upload event does nothing.
        audioTranscribePending = false
        LOG.info("transcribeAudio(): note $guid2 uploaded, transcription asked for", null)
    }

    protected fun handleDragAndDropUri(mediaType: String?, action: String?, uri: Uri): Boolean {
        LOG.debug("handleDragAndDropUri():: attempting to attach $uri", null)

        var attached = false
        var type: String? = mediaType
        // For a URI list the real type comes from the content resolver, which may be null.
        if ("text/uri-list" == type) {
            type = mActivity.contentResolver.getType(uri)
        }
        composer.clearAttachmentEditRef()
        if (super.importAttachment(uri, type)) {
            // A successful import names the newest pending attachment after the URI; -1 leaves its
            // size as it is.
            queueAttachment(uri, 0, action, type, -1L)
            attached = true
            LOG.debug("mDragListener.onDropEvent():: attach success.", null)
        }

        return attached
    }

    protected override fun decryptContent(password: String?) {
        // The key is set before the base runs, so the decryption scripts built later carry it.
        cryptoHelper.setKey(password)
        super.decryptContent(password)
    }

    fun handleImmediateSave() {
        LOG.debug("handleImmediateSave()", null)

        // Saves the drafts at once with the second flag on and no callback.
        trySaveDrafts(false, true, null)
    }

    protected fun convertToRte(detectImages: Boolean, lockNote: Boolean, onSuccess: SuccessCallback) {
        try {
            // With the lock, the lock result decides through onNoteLockResult, and detectImages is
            // passed as its editable flag. Without it the note is converted and saved directly.
            // Any exception shows the lock-failure dialog.
            if (lockNote) {
                getAccount().noteLockManager.acquireLock(getGuid2(), noteDirty, linkedNotebook, object : LockCallback {
                    override fun onResult(result: SyncResult) {
                        onNoteLockResult(detectImages, onSuccess, result)
                    }
                })
            } else {
                convertAndSave(detectImages, false, onSuccess)
            }
        } catch (e: Exception) {
            showConvertFailedDialog(R.string.convert_rte_failed_lock)
        }

    }

    protected override fun getIconDrawable(): Drawable? {
        // The first call builds the drawable in the theme's checkbox colour with a thin stroke and
        // sets its state.
        if (null == materialMenuDrawable) {
            materialMenuDrawable = MaterialMenuDrawable(
                    appContext,
                    mActivity.getThemeColor(R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN,
                    1,
                    800)
            val iconState = getNavigationIcon()
            materialMenuDrawable!!.setIconState(iconState)
        } else {
            // Later calls debounce onDelayedRefresh by 200 ms: three calls 50 ms apart give one
            // refresh 200 ms after the last.
            if (null == delayedRefreshRunnable) {
                delayedRefreshRunnable = object : Runnable {
                    override fun run() {
                        onDelayedRefresh()
                    }
                }
            }
            mHandler.removeCallbacks(delayedRefreshRunnable!!)
            mHandler.postDelayed(delayedRefreshRunnable!!, 200L)
        }
        return materialMenuDrawable
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        if (convertingProgressDialog != null) {
            convertingProgressDialog!!.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {

            // The menu key opens the drawer. Back while find is active collapses the search and is
            // consumed.
            KeyEvent.KEYCODE_MENU -> {
                showRightDrawerMenu()
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                if (isEditorFocusRequested && null != editorListener) {
                    editorListener!!.searchItem?.collapseActionView()
                    return true
                }
            }
        }

        // A find shortcut starts find in note; other keys go to the editor first, then the base.
        if (isFindShortcut(keyCode, event)) {
            startFindInNote()
            return true
        }

        val richTextComposer = composer
        return if (richTextComposer != null && (richTextComposer as RichTextComposerCe).onKeyDown(keyCode, event)) {
            true
        } else super.onKeyDown(keyCode, event)
    }

    override fun getNavigationIcon(): MaterialMenuDrawable.IconState {
        // The check mark shows while the keyboard is up or the user is editing, or when nothing is
        // saving, the note is not empty and the guard is unlocked; it never shows for the ink
        // editor's menu.
        val isKeyboardOn = mActivity.isSoftKeyboardVisible() || inEditMode
        val isSaved = !autoSaveScheduler.isRunning() && !isNoteEmpty() && !commitGuard.isLocked()

        if ((isKeyboardOn || isSaved) && menuResId != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }

        // Otherwise a focused title outside edit mode also gets the check mark; any other state
        // shows the arrow.
        return if (!inEditMode2 && titleEditText != null && titleEditText.hasFocus()) {
            MaterialMenuDrawable.IconState.CHECK
        } else MaterialMenuDrawable.IconState.ARROW
    }

    protected fun loadDraft(onDraftsLoaded: Runnable?) {
        // Queues a SaveTask, which creates the draft if needed and runs onDraftsLoaded when the
        // note is ready.
        val saveTask = SaveTask(onDraftsLoaded)
        runNoteTask(saveTask)
    }

    protected fun logRteEvent(action: String) {
        EventTracker2.trackEventWithExtras("RTE", action, " ", NoteIdMap())
    }

    override fun addNoteAttachmentSize2(scheme: String, size: Long) {
        super.addNoteAttachmentSize2(scheme, size)
    }

    protected override fun hideRichTextEditor() {
        updateEditSkittleAppearance()
    }

    protected override fun startWebViewStyleEditing(addContents: Boolean) {
        // This editor does not support web-view-style editing: the call is reported and tracked, a
        // load-error toast shown and the note closed.
        ErrorReporter.reportException(IllegalStateException("CE should never use WebViewStyle"))
        EventTracker2.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L)

        val dda = ToastUtils.Builder(R.string.note_load_error, 1)
        dda.prepare()
        dda.show()

        closeNote()
    }

    override fun onPrepareNoteMenu(menu: Menu) {
        super.onPrepareNoteMenu(menu)
        updateEditSkittleAppearance()
        if (editorListener != null) {
            editorListener!!.bindMenu(menu)
        }
    }

    protected fun isFindShortcut(keyCode: Int, event: KeyEvent?): Boolean {
        // The search key, or Ctrl+F with an event, counts as the shortcut; && binds tighter than
        // ||.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    protected fun updateFooterVisibility(visible: Boolean, canUnhide: Boolean) {
        // Showing cancels the fade-out and shows the footer at once.
        if (visible) {
            fadeOutListener.cancel()
            footerView.clearAnimation()
            footerView.visibility = View.VISIBLE
        }
        // The hide timer always stops; it restarts with the undo/redo timeout preference only when
        // canUnhide is set.
        mHandler.removeCallbacks(hideBarRunnable)
        if (canUnhide) {
            mHandler.postDelayed(hideBarRunnable, AppPrefs.commonEditorUndoRedoTimeout.getValue().toLong())
        }
    }

    /**
     * While the undo or redo button is held the bar stays up; once it is let go the bar shows
     * again and its hide timer starts over.
     */
    private fun updateUndoRedoTouchState(touching: Boolean, released: Boolean) {
        if (touching) {
            mHandler.removeCallbacks(hideBarRunnable)
        }
        if (released) {
            updateFooterVisibility(true, true)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // Acts only when the controller returns a value, the keyboard is down and the note is
        // editable. The skittle expands when editing, for a new note or when scrolling asks for
        // it, and the controller is told after each change.
        val visibility = skittlesController.onScroll(t, oldt)

        if (visibility.isPresent() && (mActivity == null || !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible) && isEditable) {

            val show = inEditMode || newNote || visibility.get()
            if (show != editSkittle!!.isExpanded()) {
                editSkittle!!.setExpanded(inEditMode || newNote || visibility.get() || isEditorFocusRequested)
                skittlesController.onSkittleUpdated()
            }
        }
    }

    protected override fun onDraftLoaded(result: Boolean) {
        // Only a successful draft load updates focus, the header and the skittle.
        if (result) {
            updateEditorFocusable(false)
            initNoteHeaderView()
            updateEditSkittleAppearance()
        }
    }

    protected fun isSaveAndContinueEnabled(): Boolean {
        // True only with auto save enabled, the same account, no pending edits and a non-empty
        // note.
        val isSaveAndContinue = (autoSaveScheduler.isEnabled() && !isAccountChanged
                && !hasPendingEdits() && !isNoteEmpty())
        LOG.debug("isSaveAndContinueEnabled(): $isSaveAndContinue", null)
        return isSaveAndContinue
    }

    fun updateEditSkittleAppearance() {
        // Collapsible notes keep the skittle as it is.
        if (isCollapsible) {
            return
        }

        // Calls from other threads are re-posted to the main thread and the current call returns.
        if (!DeviceHelper.isMainThread()) {
            LOG.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread", null)
            ThreadHelper.runOnMainThread(object : Runnable {
                override fun run() {
                    updateEditSkittleAppearance()
                }
            })
            return
        }

        val skittle = editSkittle
        if (skittle == null) {
            LOG.warn("updateEditSkittleAppearance(): Edit Skittle is null", null)
            return
        }

        val editable = isEditable
        LOG.debug("updateEditSkittleAppearance(): $editable", null)

        // An editable note expands the skittle in edit mode and otherwise shows it as editable.
        if (editable) {
            val isEditing = inEditMode2
            LOG.debug("updateEditSkittleAppearance(): in edit mode$isEditing", null)
            if (isEditing) {
                skittle.setExpanded(true)
            } else {
                skittle.setReadOnly(false)
            }
        } else {
            // A read-only note opens the lock dialog on tap when the only cause is a changed
            // account; otherwise it shows the read-only reason and collapses.
            skittle.setReadOnly(true)
            if (!hasPendingEdits() && isAccountChanged) {
                LOG.debug("updateEditSkittleAppearance(): set lock click listener", null)
                skittle.setLockClickListener(object : Runnable {
                    override fun run() {
                        betterShowDialog(3378)
                    }
                })
            } else {
                skittle.setReadOnlyMessage(getReadOnlyReason())
                skittle.setExpanded(false)
            }
        }

        // Find mode keeps the skittle expanded, and the toolbar shows as isToolbarAllowed decides.
        if (isEditorFocusRequested) {
            skittle.setExpanded(true)
        }

        richTextEditor.setToolbarVisible(isToolbarAllowed())
    }

    protected fun convertAndSave(detectImages: Boolean, detectImagesOnly: Boolean, callback: SuccessCallback) {
        // The progress shows only when images are detected.
        if (detectImages) {
            mActivity.runOnUiThread { showConvertingProgress() }
        }

        // A read-only note is saved first, unless images alone are detected; image-only detection
        // without pending edits saves the drafts instead.
        if (!detectImagesOnly && isReadOnly) {
            saveNote2(false, false)
        } else if (detectImagesOnly && !hasPendingEdits()) {
            saveDrafts(false, false, null, true)
        }

        // The callback runs after the local note update whatever its result.
        getAccount().noteLockManager.updateLocalNote(getGuid2(), noteDirty, noteTitle, noteContent, linkedNotebook, object : LockCallback {
            override fun onResult(result: SyncResult) {
                callback.onSuccess()
            }
        })
    }

    protected override fun onResumeHook() {
        // Stops the editor from showing the keyboard on resume.
        composer.stopShowKeyboard()
    }

    /**
     * Updates whether the editor is editable and whether the title can take focus.
     *
     * @param canRead if true, editability follows [isEditable] alone
     */
    fun updateEditorFocusable(canRead: Boolean) {
        // Posted through mHandler; the repository lookups inside block there.
        mHandler.post {
            val isEditable = isEditable
            // With canRead false the uno editor is never made editable here.
            if (canRead) {
                (composer as RichTextComposerCe).setEditable(isEditable)
            } else {
                (composer as RichTextComposerCe).setEditable(!(composer as RichTextComposerCe).isUnoEditor && isEditable)
            }

            var canEditNoteGuid = !noteRestrictions.noUpdateTitle
            if (canEditNoteGuid) {
                // A role of 0 leaves the title editable; otherwise only roles 1 and 3 may edit it
                val notenRole = VelviTraNoteRepository().getRoleByNote(getGuid2()).blockingFirst(0) as Int
                if (notenRole != 0) {
                    canEditNoteGuid = notenRole == 1 || notenRole == 3
                }
            }
            // A note listed among the space's trashed notes loses title focus, as does one whose
            // restrictions forbid title updates.
            if (canEditNoteGuid) {
                @Suppress("UNCHECKED_CAST")
                val trashedNotesGuids = VelviTraNoteRepository().listTrashedNoteGuids(velviTraGuid).blockingFirst(Collections.emptyList<String>()) as List<String>?
                if (trashedNotesGuids != null) {
                    canEditNoteGuid = !trashedNotesGuids.contains(getGuid2())
                }
            }
            titleEditText.isFocusable = canEditNoteGuid
            titleEditText.isFocusableInTouchMode = canEditNoteGuid
            updateEditSkittleAppearance()
        }
    }

    /**
     * Fills in a missing attachment guid from a matching inline resource of the composer.
     *
     * @param attachment
     * The attachment to update
     */
    protected fun viewAttachment(attachment: Attachment) {
        // Only attachments without a guid are searched. The first CE resource with the same local
        // id and a non-empty guid supplies it.
        if (attachment.guid == null) {
            LOG.debug("viewAttachment(): guid not found for resource hash " + attachment.hashHex, null)
            val resources = (composer as RichTextComposerCe).inlineResources
            if (resources != null) {
                for (thisResource in resources) {
                    if (thisResource is AttachmentCe && attachment is AttachmentCe) {
                        if (TextUtils.equals(thisResource.localId, attachment.localId) && !TextUtils.isEmpty(thisResource.guid)) {
                            attachment.guid = thisResource.guid
                            LOG.debug("viewAttachment(): updating guid for resource hash " + attachment.hashHex, null)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun isToolbarAllowed(): Boolean {
        // Allowed only for an editable note in edit mode whose editor content has loaded, while no
        // dialog is showing; the keyboard state only goes to the log.
        var enabled = false
        val isEditable = this.isEditable
        if (!isEditable) {
            return false
        }
        val isKeyboardVisible = inEditMode2
        val isKeyboardUp = mActivity.isSoftKeyboardVisible()
        val isContentLoaded = !composer.isContentLoaded
        LOG.debug("isRichTextToolbarEnabled(): $isKeyboardVisible / $isKeyboardUp / $isContentLoaded", null)
        enabled = isKeyboardVisible && !isContentLoaded && !dialogShowing
        return enabled
    }

    protected override fun createLockDialog(): Dialog? {
        // The lock dialog uses reason 3378, so it offers editing anyway or cancelling unless a
        // lock owner is known.
        return createNoteLockDialog(3378)
    }

    protected override fun saveAndContinue(withNotifications: Boolean) {
        // The auto save is cancelled after the base save, so a pending timed save does not repeat
        // it.
        super.saveAndContinue(withNotifications)
        cancelAutoSave()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The editor refreshes after every result except a drawer result that chose
        // full_screen_off; a drawer result with no data also skips it.
        if (requestCode != REQUEST_CODE_ITEM_ACTION || (data != null && data.getIntExtra(EXTRA_ITEM_ID,
                0) != R.id.full_screen_off)) {
            composer?.refreshAfterResult()
        }
        when (requestCode) {
            REQUEST_CODE_CHOOSE_NOTEBOOK -> if (resultCode == Activity.RESULT_OK && data != null) {
                val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                val isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                var notebookName = data.getStringExtra("EXTRA_NB_TITLE")
                // An empty notebook name falls back to the space name.
                if (TextUtils.isEmpty(notebookName)) {
                    notebookName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                }
                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                val saveRunnable =
                    Runnable {
                        moveToNotebook(
                            notebookGuid,
                            isLinked,
                            notebookName,
                            velviTraId,
                            velviTraNotebookId
                        )
                    }

                when {
                    // Without a draft the note moves at once. Otherwise it is saved behind a
                    // progress dialog first, and an unchanged note moves straight away.
                    draft == null -> saveRunnable.run()
                    else -> saveThenRun(
                        false,
                        saveRunnable,
                        object : SaveAbortCallback() {
                            override fun onSyncResult(result: SaveResult?) {
                                if (result != null && result.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                                    dismissProgress()
                                    saveRunnable.run()
                                } else {
                                    super.onSyncResult(result)
                                }
                            }
                        },
                        R.string.saving_note
                    )
                }
            }

            REQUEST_CODE_ITEM_ACTION -> {
                if (data != null) {
                    val itemId = data.getIntExtra(EXTRA_ITEM_ID, 0)
                    handleItemClick(itemId)
                }
            }

            // A note-link result reloads only when something flagged it, and clears the flag and
            // the pending link.
            REQUEST_CE_NOTE_LINK -> if (galleryLaunched) {
                LOG.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK", null)
                setPendingNoteLink(null)
                reloadContent()
                galleryLaunched = false
            }

            REQUEST_CODE_FORM_DIALOG -> {
                // The form result must carry data; its response goes back to the editor as an
                // event.
                val res = data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                composer.postCeEvent(res)
            }

            REQUEST_CODE_CE_REWARDS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val event: ActivateAppCeEvent? = TemplateGalleryActivity.getActivateEvent(data)
                    composer.postCeEvent(event)
                }
            }

            REQUEST_CODE_NOTE_GALLERY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val applyResult = TemplateGalleryActivity.getApplyResult(data)
                    if (applyResult != null) {
                        // A note template opens its note in a new task with the super-note source
                        // when needed; a space template opens the space. Both finish the host.
                        if (applyResult is TemplateNoteApplyResult) {
                            val templateApplyResult = applyResult
                            var intent = Intent(context, NoteActivityResolver.getNoteActivity())
                            intent.putExtra("note_guid", templateApplyResult.noteGuid)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            if (templateApplyResult.isSuperNote) {
                                intent.putExtra("SOURCE", NoteSources.SUPER_NOTE)
                            }
                            startActivity(intent)
                            if (getHostActivity() != null) {
                                getHostActivity()!!.finish()
                            }
                        } else if (applyResult is TemplateSpaceApplyResult) {
                            val templateApplyResult = applyResult
                            CooperationSpaceDetailActivity.start(
                                context,
                                templateApplyResult.spaceGuid,
                                templateApplyResult.spaceName,
                                false
                            )
                            if (getHostActivity() != null) {
                                getHostActivity()!!.finish()
                            }
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Evernote.getAppContext()

        // Registering on the bus is what lets onWebSocketVelviTra receive space events.
        RxBus.getDefault().register(this)

        val filter = IntentFilter()
        filter.addAction(ACTION_AUDIO_PDF)
        filter.addAction(ACTION_AUDIO_TXT)
        filter.addAction(ACTION_AUDIO_TO_VOICE)
        filter.addAction(ACTION_AUDIO_TO_VOICE_CHOOSED)
        filter.addAction(ACTION_AUDIO_VOICE_TRANS)
        // the share dialog's export and voice items are handled by voiceActionReceiver
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(voiceActionReceiver, filter)
        connectivityReceiver = ConnectivityReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // The connectivity receiver is registered with the activity, not locally, and onDestroy
        // removes it.
        mActivity.registerReceiver(connectivityReceiver, intentFilter)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        // The base builds its dialogs first; the ids below are built here only when it returns
        // none.
        val d: Dialog? = super.onCreateDialog(id)
        if (d == null) {
            when (id) {
                STATS -> {
                    val stats = composer.getStatsHtml()
                    return ENAlertDialogBuilder(mActivity).setTitle(R.string.note_stats)
                        .setMessage(Html.fromHtml(stats)).setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                        .setOnCancelListener { it.dismiss() }.create()
                }

                RENDER_ERROR -> {
                    return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.render_error)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            closeScreen()
                        }.create()
                }

                // shareToQzone must have created the presenter before this id is requested.
                QZONE_DIALOG -> return (qzonePresenter as QzonePresenter).createDialog()

                // Yes and back both resume loading after the dialog, while no closes the screen;
                // the dialog cannot be cancelled.
                NEW_NOTE_CONTENT_STILL_LOADING -> return ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_still_loading_dlg_title).setMessage(R.string.note_still_loading_dlg_message)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                        dialog.dismiss()
                        (composer as RichTextComposerCe).resumeLoading(
                            RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG
                        )
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                        dialog.dismiss()
                        closeScreen()
                    }.setCancelable(false).setOnKeyListener { dialog, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                            LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                            dialog.dismiss()
                            (composer as RichTextComposerCe).resumeLoading(
                                RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG
                            )
                            true
                        } else {
                            false
                        }
                    }.create()
            }
        }
        return d
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Rebinds find to the new menu and re-launches find mode when it was active before the
        // menu was rebuilt.
        captureOverflowButton()
        if (editorListener != null) {
            editorListener!!.bindMenu(menu)

            // If we're still finding in note, re-launch it
            if (isFindingInNote) {
                val lastKnownFindInNoteItem = editorListener!!.searchItem
                if (lastKnownFindInNoteItem != null) {
                    editorListener!!.startFindMode(lastKnownFindInNoteItem)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Edit flags come back before the views are built; the rotation flag keeps the keyboard as
        // it was.
        if (savedInstanceState != null) {
            setUserEditing(
                savedInstanceState.getBoolean(CE_USER_IS_EDITING, false),
                true,
                false
            )
            inEditMode2 = savedInstanceState.getBoolean(CE_IN_EDIT_MODE, false)
            isFindingInNote = savedInstanceState.getBoolean(SI_IS_FINDING_IN_NOTE, false)
        }

        val rv = super.onCreateView(inflater, container, savedInstanceState)!!

        // Reads its own saved search text, index and count.
        editorListener = FindInNoteControl(savedInstanceState)

        val undoRedoListener = View.OnClickListener { v ->
            updateUndoRedoTouchState(true, true)
            handleItemClick(v.id)
        }

        // Touches only restart or hold the hide timer and return false, so the click still fires.
        val touchListener = View.OnTouchListener { _, event ->
            val action = event.actionMasked
            var returnValue = false
            when (action) {
                MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_DOWN -> updateUndoRedoTouchState(
                    true,
                    false
                )

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_HOVER_EXIT -> updateUndoRedoTouchState(
                    false,
                    true
                )

                else -> {}
            }
            returnValue
        }
        if (getHostActivity()!!.intent != null) {
            autoEditPending =
                getHostActivity()!!.intent.getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false)
        }

        val audioView = rv.findViewById<AudioPlayerUI>(R.id.audio_player)
        this.audioPlayer = AudioController(audioView, true)

        // Undo/redo bar
        bannerView = rv.findViewById<View>(R.id.undo_redo_container)!!
        undoButton = bannerView!!.findViewById(R.id.undo_btn)
        undoButton!!.setOnClickListener(undoRedoListener)
        undoButton!!.setOnTouchListener(touchListener)
        redoButton = bannerView!!.findViewById(R.id.redo_btn)
        redoButton!!.setOnClickListener(undoRedoListener)
        redoButton!!.setOnTouchListener(touchListener)

        progressStub = rv.findViewById(R.id.rte_toast)

        headerView.setOnClickListener { onHeaderClick() }

        setupViews()

        val account = AppLocator.defaultAccount()
        val info: ENPurchaseServiceClient? = AppLocator.purchaseClient()
        // Only for notes in a VelviTra notebook where the user's role is manager-content. Exactly
        // one limit picks its own message: quota alone gives the quota text. Any combination, or a
        // flag without a named limit, gives the combined text.
        if (info != null && info.isVelviTraNotebook(guid) &&
            VelviTraNoteRepository().getRoleByNote(guid2).blockingFirst() == CooperationRole.MANAGER_CONTENT.getRole()
        ) {
            val notifyFlag = info.getLimitFlags(guid, false)
            if (QuotaFlags.hasAnyLimit(notifyFlag) || 0 != notifyFlag) {
                val size = QuotaFlags.isNoteSizeLimited(notifyFlag) || QuotaFlags.isResourceSizeLimited(notifyFlag)
                val bizMenuNumDeny = QuotaFlags.isNoteCountLimited(notifyFlag)
                val adLimit = QuotaFlags.isQuotaLimited(notifyFlag)

                var paywall = ""

                if (adLimit && !bizMenuNumDeny && !size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_quota)
                }
                if (!adLimit && !bizMenuNumDeny && size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_size)
                }
                if (!adLimit && bizMenuNumDeny && !size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_num)
                }
                // Several limits at once fall back to the combined message
                ToastUtils.showMessage(
                    if (TextUtils.isEmpty(paywall)) context!!.getString(R.string.space_paywall_note_ce_multi) else paywall,
                    Toast.LENGTH_LONG
                )
            }
        }
        return rv
    }

    override fun onDestroy() {
        val summaryManager = SummaryManager
        // Requests tagged with SummaryManager are cancelled, then both receivers removed; a
        // failing local unregistration is only logged.
        ComponentRegistry.getInstance().cancelByTag(summaryManager)
        connectivityReceiver?.let { mActivity.unregisterReceiver(it) }
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(voiceActionReceiver)
        } catch (e: Exception) {
            LOG.error("unregisterListeners - exception thrown: ", e)
        }
        super.onDestroy()
        RxBus.getDefault().unregister(this)
        this.audioPlayer?.stop()
    }

    override fun onPause() {
        // The pending editor check is removed so it cannot run while paused.
        mHandler.removeCallbacks(checkEditorRunnable)
        pauseEditor()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The editor refreshes after any permission answer.
        composer?.refreshAfterResult()
    }

    override fun onResume() {
        super.onResume()
        // The page view is tracked only for a locked notebook.
        if (isNotebookLocked()) {
            trackPageView("note_view")
        }
        updateLayout()
        updateUiState()
        if (!isNotebookLocked() && !isLinkedNotebook) {
            mHandler.removeCallbacks(checkEditorRunnable)
            mHandler.postDelayed(checkEditorRunnable, 2000)
        }
        // A refresh postponed while away runs now, without forcing.
        if (galleryLaunched) {
            // Run the note refresh that was postponed while away
            LOG.debug("onResume(): mReloadOnResume = true", null)
            galleryLaunched = false
            refreshNoteAsync("onResume(): postponed note refresh", false)
        }
        (superNoteHelper as SuperNoteHelperImpl).checkNote(guid2) {
            hasPendingUpdate = it
            updateSuperNoteUi()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the new user editing state
        outState.putBoolean(CE_USER_IS_EDITING, inEditMode)
        // Both edit flags are saved; onCreateView reads them back before building the views.
        outState.putBoolean(CE_IN_EDIT_MODE, inEditMode2)

        // Save if we're currently finding in the note
        outState.putBoolean(SI_IS_FINDING_IN_NOTE, isFindingInNote)

        // Save our editor listener state, if possible
        if (editorListener != null) {
            outState.putString(SI_FIND_IN_NOTE_SEARCH, editorListener!!.searchText)
            outState.putInt(SI_CURRENT_WORD_INDEX, editorListener!!.currentIndex)
            outState.putInt(SI_TOTAL_MATCHING_TERMS, editorListener!!.totalMatches)
        }
    }

    @RxBusSubscribe
    @Keep
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        // Only removal from the space, deletion of the space or the end of sharing act here, and
        // only for the space this note belongs to; an empty velviTraId never matches.
        if (!TextUtils.isEmpty(velviTraId) && bean.spaceId == velviTraId &&
            (
                bean.type == WebSocketVelviTraBean.REMOVE_MEMBER ||
                    bean.type == WebSocketVelviTraBean.DELETE_SPACE ||
                    bean.type == WebSocketVelviTraBean.STOP_SHARE_SPACE
                )
        ) {
            // Nothing unsaved and not editing: the note is left at once. Otherwise it is saved,
            // copied into the default notebook, and left once the copy succeeds.
            if (!hasUnsavedChanges() && !inEditMode2 && !inEditMode) {
                leaveNote()
            } else {
                // Duplicate the note once it has been saved
                saveNote(false, true, object : SaveCallback {
                    override fun onSaved() {
                        DuplicateNoteAsyncTask(
                            this@CeNoteFragment, AccountUpdateGuids.getInstance().getUpdateGuid(account, guid2),
                            notebookGuid, isLinkedNotebook, account.accountInfo().defaultNotebookGuid, false, "", "",
                            object : AsyncCallback<Any> {
                                override fun onCancelled() {
                                    LOG.debug("cancelled - called", null)
                                }

                                override fun onResult(e: Exception?, o: Any?) {
                                    if (isAttachedToActivity()) {
                                        if (e != null) {
                                            ToastUtils.showMessageRes(R.string.create_error, Toast.LENGTH_SHORT, 0)
                                        } else if (o != null) {
                                            leaveNote()
                                        }
                                    }
                                }
                            }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                })
            }
        }
    }

    override fun performSave(
        flag: Boolean,
        exitAfterSave: Boolean,
        callback: SaveCallback?
    ) {
        // An exiting save without a callback gets a SaveAbortCallback, so failures still show a
        // toast.
        val cb = if (callback == null && exitAfterSave) SaveAbortCallback() else callback
        super.performSave(flag, exitAfterSave, cb)
    }

    internal var undoButton: View? = null

    internal var redoButton: View? = null

    // endregion

    // region protected override
    override fun getNotebookGuid(): String? {
        return super.getNotebookGuid()
    }

    override fun onInitView() {
        // While find is active, the base initialisation is skipped once the search item is bound.
        if (isEditorFocusRequested) {
            val listener = editorListener
            if (listener == null || listener.searchItem == null) {
                super.onInitView()
            }
        } else {
            super.onInitView()
        }
    }

    // endregion

    // region public
    fun convertToRte3() {
        // Editing ends first; a locked notebook then reloads the content without a forced web
        // reload, and otherwise the lock-failure dialog shows.
        finishEditing()
        if (isNotebookLocked) {
            loadRichTextContent("Already convert to rte.", true, false)
        } else {
            showConvertFailedDialog(R.string.convert_rte_failed_lock)
        }
    }

    override fun addUnsavedAttachments(
        unsavedAttachments: ArrayList<Attachment>,
        attachmentItems: ArrayList<AttachmentAdapter.AttachmentItem>
    ) {
        // The editor's inline resources that are not already listed are added, compared by hash
        // bytes. Each gets an adapter item with its length as an Int.
        super.addUnsavedAttachments(unsavedAttachments, attachmentItems)
        val resources: List<DraftResource>? = composer!!.getInlineResources()
        if (resources != null) {
            for (appendedAttach in resources) {
                var found = false
                for (existing in unsavedAttachments) {
                    if (Arrays.equals(existing.hash, appendedAttach.hash)) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    LOG.debug("adding unsaved attachment to list: ${appendedAttach.uri} of size ${appendedAttach.length}")
                    unsavedAttachments.add(appendedAttach as AttachmentCe)
                    val resourceItem = AttachmentAdapter.AttachmentItem(appendedAttach.uri.toString(),
                        appendedAttach.length.toInt(), false)
                    attachmentItems.add(resourceItem)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun shareToQzone() {
        // The presenter is created on the first call and reused.
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }
        (qzonePresenter as QzonePresenter).shareNow()
    }

    override fun canCreate(): Boolean {
        // Creating is allowed only in edit mode.
        return inEditMode2
    }

    @Deprecated("This is deprecated.")
    override fun shouldToolbarCastShadow(): Boolean {
        return isEditorFocusRequested
    }

    // endregion

    // region protected override
    override fun addReceiverActions(filter: IntentFilter) {
        // These actions are the ones handleVoiceNoteSyncBroadcast reacts to.
        filter.addAction("com.obnevio.voicenote.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.voicenote.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.SYNC_ERROR")
        filter.addAction("com.obnevio.voicenote.action.CHUNK_DONE")
        filter.addAction("com.obnevio.voicenote.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.voicenote.action.CONTENT_DONE")
        filter.addAction("com.obnevio.voicenote.action.REMINDER_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.SYNC_DONE")
        filter.addAction("com.obnevio.voicenote.action.NOTE_UPLOADED")
    }

    override fun updateToolbarTitle() {
        // While find mode holds the toolbar the title stays; a trashed note shows the trash title.
        if (composer == null || !isEditorFocusRequested) {
            super.updateToolbarTitle()
            if (isTrashNote()) {
                toolbar?.setTitle(R.string.trash)
            }
        }
    }

    override fun handleAlreadyLocked() {
        // Runs on a new thread. A note with editor changes gets dialog 3428, one without gets
        // 3378.
        object : Thread() {
            override fun run() {
                if (editorHasChanges()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog")
                    betterShowDialog(3428)
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog")
                    betterShowDialog(3378)
                }
            }
        }.start()
    }

    override fun scrollToTop() {
        val composer: RichTextComposerCe? = composer
        // Scrolls the editor's web view to the top when both exist.
        if (composer != null) {
            val web = composer.webView
            if (web != null) {
                web!!.scrollTo(0, 0)
            }
        }
    }

    fun recoverNoteFromVersion(version: NoteVersion, vid: Int?) {
        LOG.debug("###### recoveryNoteWithSnapShot")

        try {
            // Refreshes the account's uploaded byte count from the server's sync state on the
            // calling thread; failures are only logged.
            val session = EvernoteService.getSession2(context, account.info())
            val syncState = session.getSyncConnection().noteStore().getSyncState(session.authenticationToken)
            val uploaded = syncState.uploaded
            LOG.debug("###### changeUploadedSize uploaded\uff1a\$uploaded")
            account.info().setUploadedBytes(uploaded)
        } catch (e: Exception) {
            LOG.error("###### changeUploadedSize error: ${e.message}")
        }

        val snapshot = version.snapshot
        LOG.debug("####### saveHistoryNoteWithSnapShot")
        val noteGuid = guid
        val callback = CeNoteRefHolder(this)

        // debug-level log through the shared logger, only when that level is enabled
        val logger = logging.core.Logger
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "##### recoveryNoteToServer")
        }
        val info = AppLocator.accountManager().activeOrDefaultAccount.info()
        val shard = info.getShardId()
        val userId = AppLocator.accountManager().activeOrDefaultAccount.info().getAccountId()
        // The request carries the snapshot, the description, the note guid, the shard, the user id
        // and the collaborator ids. It is posted as JSON with the auth token header, and
        // NoteHistoryRestoreCallback handles the answer.
        val r = RecoveryNoteRequest()
        r.setSnapshot(snapshot)
        r.setDesc(version.desc)
        r.setGuid(noteGuid)
        r.setShard(shard)
        r.setUid(userId)
        r.setCollaboraters(version.uids)
        val json = com.google.gson.Gson().toJson(r)
        val req = HttpManager.getInstance().newPostRequest()
        req.setJsonBody(JSONObject(json))
        req.addHeader("auth", AppLocator.accountManager().activeOrDefaultAccount.authToken)
        req.setUrl(AppLocator.accountManager().activeOrDefaultAccount.info().getServiceUrl() + "/third/rte/version/create")
        req.execute(NoteHistoryRestoreCallback(callback))
    }

    override fun onPreSave() {
        // Locked notebooks skip the pre-save step.
        if (!isNotebookLocked) {
            super.onPreSave()
        }
    }

    override fun isAttachmentAllowed(): Boolean {
        LOG.debug("handleCustomSave()")
        // In the check-mark state this saves the note, hides the keyboard, clears focus and leaves
        // edit mode, returning true. Otherwise it marks isNoteLocked and returns false.
        return if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
            commitGuard.setCommitted(true)
            LOG.debug("handleCustomSave(): hideKeyboard")
            KeyboardUtils.hideKeyboard(mActivity)
            if (focusView.hasFocus()) {
                focusView.clearFocus()
            }

            saveNote()
            if (inEditMode) {
                LOG.debug("handleCustomSave(): Setting note back to view mode")

                if (composer!!.isUnoEditor) {
                    composer!!.requestEditable(false)
                } else {
                    composer!!.requestBlur()
                }

                inEditMode2 = false
                setUserEditing(false, false, false)
            }
            true
        } else {
            isNoteLocked = true
            false
        }
    }

    @Throws(Exception::class)
    override fun onRecoverySuccess() {
        LOG.debug("###### recoveryNoteWithSnapShot success")
        // After a successful recovery the note is reloaded.
        reloadNote()
    }

    override fun handleResultIntent(intent: Intent): Boolean {
        // A locked notebook skips the notebook result, and the intent is never reported as
        // handled.
        if (!isNotebookLocked) {
            handleNotebookResult()
        }
        return false
    }

    override fun launchNotebookPicker() {
        // The save starts behind its dialog, and the picker opens without waiting for it.
        saveWithProgress(false, null, null, R.string.saving_note)
        super.launchNotebookPicker()
    }

    override fun isExtraRequest(code: Int): Boolean {
        // Request codes 1 and 2 count as extra requests.
        return code == 2 || code == 1
    }

    protected open fun canEdit(): Boolean {
        return true
    }

    override fun shouldShowStatusBar(): Boolean {
        return false
    }

    override fun getMenuResId(): Int {
        return R.menu.note_editor_ce
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    protected open fun isCustomToolbar(): Boolean {
        return false
    }

    override fun onPreSync() {
    }

    override fun isNotEditorView(code: Int): Boolean {
        // Undo, redo and the note content count as editor views.
        return code != R.id.undo_btn && code != R.id.redo_btn && code != R.id.note_content
    }

    // endregion

    // region public inner
    protected inner class FindInNoteControl(savedInstanceState: Bundle?) :
            TextWatcher,
            View.OnClickListener,
            MenuItem.OnActionExpandListener {
        /** The editor whose find bar this is. */
        val fragment: CeNoteFragment get() = this@CeNoteFragment

        /**
         * FindInNoteControl binds the find bar in the toolbar to the editor's search. It keeps the
         * search text and match position across instance-state saves and hides the other menu
         * items while expanded.
         */
        protected var menu: Menu? = null
        var searchItem: MenuItem? = null
        protected lateinit var searchTextBox: EditText
        protected lateinit var findCountView: TextView
        protected lateinit var actionView: View
        /**
         * Updates the count whenever the editor reports a find result.
         */
        protected var findListener: FindListener.FindResultListener
        var needsSelectAll = false

        /* find menu data */
        var searchText: String = ""
        /**
         * Zero-based; the count view shows it plus one.
         */
        var currentIndex: Int = 0
            set(value) {
                field = value
            }
        var totalMatches: Int = 0

        /**
         * Restores the saved search or starts empty, then registers with the editor, which must
         * already exist.
         */
        init {
            if (savedInstanceState != null) {
                searchText = savedInstanceState.getString("SI_FIND_IN_NOTE_SEARCH", "")
                currentIndex = savedInstanceState.getInt("SI_CURRENT_WORD_INDEX", 0)
                totalMatches = savedInstanceState.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                searchText = ""
                currentIndex = 0
                totalMatches = 0
            }

            findListener = object : FindListener.FindResultListener {
                override fun onFindResultReceived(index: Int, count: Int, found: Boolean) {
                    updateResultCount(index, count)
                }
            }

            composer!!.setFindListener(findListener)
        }

        fun bindMenu(menu: Menu) {
            this.menu = menu
            val searchMenuItem = menu.findItem(R.id.search_in_note)
            if (searchMenuItem == null) {
                return
            }
            bindSearchItem(searchMenuItem)
            // While find mode is on, only the search item stays visible.
            if (isEditorFocusRequested) {
                ToolbarUtils.hideMenuItems(menu)
                searchMenuItem.isVisible = true
            }
        }

        override fun afterTextChanged(s: Editable?) {
            val searchQuery = s.toString()
            // Text equal to the current search does not search again.
            if (searchText == searchQuery) {
                return
            }

            performSearch(searchQuery)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // intentional no-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // intentional no-op
        }

        fun bindSearchItem(item: MenuItem) {
            // Binding the same item again changes nothing.
            if (searchItem === item) {
                return
            }

            searchItem = item
            actionView = item.actionView!!
            findCountView = actionView.findViewById<TextView>(R.id.find_count)!!
            // A restored count is shown at once.
            if (totalMatches > 0) {
                updateResultCount(currentIndex, totalMatches)
            }

            searchTextBox = actionView.findViewById<EditText>(R.id.note_search_text_box)!!
            // The watcher is removed while the text is restored, so restoring does not start a
            // search.
            searchTextBox.removeTextChangedListener(this)
            searchTextBox.setText(searchText)
            searchTextBox.addTextChangedListener(this)
            searchTextBox.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // The next action steps forward through matches like the down button and
                    // consumes the event.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        composer!!.setFindOption(true)
                        return true
                    }
                    return false
                }
            })
            for (findBtnId in intArrayOf(androidx.appcompat.R.id.up, R.id.down, R.id.x)) {
                actionView.findViewById<View>(findBtnId)!!.setOnClickListener(this)
            }

            item.setOnActionExpandListener(this)
        }

        /**
         * An empty query clears the highlights and the count; anything else searches the editor.
         */
        fun performSearch(searchQuery: String) {
            searchText = searchQuery
            if (searchText.isEmpty()) {
                composer!!.clearFind()
                updateResultCount(0, 0)
            } else {
                composer!!.findText(searchText)
            }
        }

        fun startFindMode(searchItem: MenuItem) {
            BreadcrumbLog.logEvent("Find in note mode started in CE")
            bindSearchItem(searchItem)
            // Already expanded items are left alone; otherwise the bar expands and the rest of the
            // menu hides.
            if (searchItem.isActionViewExpanded) {
                return
            }

            searchItem.expandActionView()
            ToolbarUtils.hideMenuItems(menu)
            searchItem.isVisible = true
        }

        fun updateResultCount(index: Int, count: Int) {
            var index = index
            var count = count
            // With no search text the count is forced to zero.
            if (searchText.isEmpty()) {
                index = 0
                count = 0
            }

            totalMatches = count
            currentIndex = index
            // A negative index or no matches shows nothing; index 2 of 5 shows "3 / 5".
            if (currentIndex < 0 || totalMatches <= 0) {
                findCountView.text = ""
            } else {
                findCountView.text = "${currentIndex + 1} / $totalMatches"
            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                // Down and up hide the keyboard and step forward or back.
                R.id.down -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    composer!!.setFindOption(true)
                }
                androidx.appcompat.R.id.up -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    composer!!.setFindOption(false)
                }
                R.id.x -> {
                    // Clearing the text also makes afterTextChanged clear the editor's highlights.
                    searchTextBox.setText("")
                    updateResultCount(0, 0)
                }
                else -> {
                    // no-op
                }
            }
        }

        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse")
            // Collapsing ends find mode: highlights clear, the note view updates, the menu and
            // shadow refresh and the keyboard hides.
            isEditorFocusRequested = false
            composer!!.clearFind()
            mHandler.post(UpdateNoteRunnable(this))
            refreshMenu()
            ToolbarUtils.refreshToolbarShadow(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboard(mActivity)
            return true
        }

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand")
            // Expanding marks find mode and searches again for any kept text.
            isEditorFocusRequested = true
            refreshMenu()
            ToolbarUtils.refreshToolbarShadow(mActivity, this@CeNoteFragment)
            if (!TextUtils.isEmpty(searchText)) {
                performSearch(searchText)
            }

            // On the first expansion after a request, the editor gives up focus once the box is
            // attached. 200 ms later the keyboard opens with the text all selected. The listener
            // removes itself on detach.
            if (needsSelectAll) {
                searchTextBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearEditorFocus()
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                DeviceHelper.showKeyboard(searchTextBox)
                                Selection.selectAll(searchTextBox.text)
                            }
                        }, 200)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                needsSelectAll = false
            }
            return true
        }

    }

    // endregion

    // endregion

    // region protected static
    companion object {
        @JvmStatic
        fun logVersionError(e: Throwable) {
            LOG.error("restoreNoteVersion()", e)
        }

        val LOG = TaggedLogger.forClass(
            CeNoteFragment::class.java
        )

        // No-op.
        private fun handleConnectivityChange(fragment: CeNoteFragment) {
        }

        /**
         * Same flow as the PDF export, but a NoteToTxtSubscriber builds the text on the io
         * scheduler, and the consumers close the dialog with the file or the error.
         */
        private fun exportNoteToTxt(fragment: CeNoteFragment) {
            val noteId: String? = fragment.getAnalyticsId()
            val map: MutableMap<AnalyticsKey, String> = HashMap<AnalyticsKey, String>()
            if (TextUtils.isEmpty(noteId)) {
                map.put(AnalyticsKey.NOTE_ID, " ")
            } else {
                map.put(AnalyticsKey.NOTE_ID, noteId!!)
            }
            val clickTxt: String = "click_txt"
            // The literal is not empty, so the event name is "click_txt".
            val eventName: String = if (TextUtils.isEmpty(clickTxt)) " " else clickTxt
            EventTracker2.trackEventWithParams("audionote", "share", eventName, map)
            val progressDialog = ProgressDialog(fragment.mActivity)
            progressDialog.setMessage(fragment.getResources().getString(R.string.note_to_pdf_conversion))
            progressDialog.setIndeterminate(true)
            progressDialog.setCancelable(true)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            Observable.create(NoteToTxtSubscriber(fragment)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                TxtFileConsumer(fragment, progressDialog),
                ConvertErrorConsumer(fragment, progressDialog),
                Functions.EMPTY_ACTION, Functions.emptyConsumer())
        }

        private fun startTransVoice(fragment: CeNoteFragment) {
            // Marks a transcription as wanted, then saves the note; transcribeAudio clears the
            // mark once NOTE_UPLOADED arrives.
            fragment.audioTranscribePending = true
            fragment.saveNote2(true, true)
        }
    

        @JvmStatic
        fun refreshRightDrawerMenu(fragment: CeNoteFragment) {
            if (fragment.isDirty) {
                fragment.setLocalOnly(false)
                fragment.mActivity.invalidateOptionsMenu()
                fragment.onInitView()
                val activity = AppLocator.visibility().foregroundActivity
                if (activity is RightDrawerCeMenuActivity) {
                    activity.setMenuItems(fragment.getMenuItemStates())
                }
            }
        }

        @JvmStatic
        fun logRecoveryError(e: Throwable) {
            LOG.debug("###### recoveryNoteWithSnapShot error = " + e.message, null)
        }
    


        /**
         * Actions handled by voiceActionReceiver and registered in onCreate.
         */
        private const val ACTION_AUDIO_PDF = "com.obnevio.voicenote.action.NOTE_TO_PDF"

        private const val ACTION_AUDIO_TXT = "com.obnevio.voicenote.action.NOTE_TO_TXT"

        private const val ACTION_AUDIO_TO_VOICE = "com.obnevio.voicenote.action.NOTE_TO_voice"

        private const val ACTION_AUDIO_TO_VOICE_CHOOSED = "com.obnevio.voicenote.action.NOTE_TO_voice_choosed"

        private const val ACTION_AUDIO_VOICE_TRANS = "com.obnevio.voicenote.action.START_TRANS_VOICE"

        /**
         * Dialog ids built in onCreateDialog; the note stats item shows STATS by its value 3438.
         */
        const val STATS = 3438

        const val RENDER_ERROR = 3439

        const val QZONE_DIALOG = 3440

        const val NEW_NOTE_CONTENT_STILL_LOADING = 3441

        /**
         * Instance-state keys written in onSaveInstanceState and read in onCreateView;
         * FindInNoteControl reads the find keys as literals of the same text.
         */
        private const val CE_USER_IS_EDITING = "CE_USER_IS_EDITING"

        private const val CE_IN_EDIT_MODE = "CE_IN_EDIT_MODE"

        private const val SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH"

        private const val SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX"

        private const val SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS"

        private const val SI_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE"

        /**
         * Request codes routed in onActivityResult: 4 is used by the duplicate and notebook
         * pickers, 118 by the drawer menu, 120 by note links.
         */
        const val REQUEST_CODE_CHOOSE_NOTEBOOK = 4

        const val REQUEST_CODE_ITEM_ACTION = 118

        const val EXTRA_ITEM_ID = "item_id"

        const val REQUEST_CE_NOTE_LINK = 120

        const val REQUEST_CODE_FORM_DIALOG = 928

        const val REQUEST_CODE_CE_REWARDS = 1002

        const val REQUEST_CODE_NOTE_GALLERY = 1003
    
    }
}
