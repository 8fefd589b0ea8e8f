package com.evernote.ui.note

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.util.Patterns
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.core.graphics.drawable.DrawableCompat
import com.evernote.AppPrefs
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.client.analytics.EventTracker2
import com.evernote.help.DelayedFlag
import com.evernote.help.ElapsedTimer
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftEditHelper
import com.evernote.note.composer.draft.DraftHandler
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.shared.tracking.analytics.AnalyticsKey
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.helper.AttachmentAdapter
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.AppLocator
import com.evernote.util.DialogHelper
import com.evernote.util.Features
import com.evernote.util.KeyboardUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ToastUtils
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.voicenote.R
import app.db.repo.VelviTraNoteRepository
import app.base.display.util.FullScreenUtil
import share.dispatch.ShareManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import java.io.IOException

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener,
        ShareCallback {
    
    companion object {
        protected val LOG = TaggedLogger.forClass(CeNoteFragment::class.java)
    }

    // ========== Views ==========

    internal var footerView: View? = null

    internal var bannerView: View? = null

    internal var bottomBarView: View? = null

    private var pendingRunnable: Runnable? = null

    protected var hasPendingUpdate = false

    protected var progressDialog2: ProgressDialog? = null

    protected var isLoaded = false

    private var inEditMode = false

    private var inEditMode2 = false

    private var isRestored = false

    /**
     * After 3000 ms the flag resolves to false.
     */
    private var autoSaveTimer = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            setResult(false)
        }
    }

    private var isTextChanged = false

    /** Set when a note was saved while this fragment could not refresh itself right away. */
    private var galleryLaunched = false

    private var isKeyboardShown = false

    /**
     * The timer is created with a 1000 ms period.
     */
    private var elapsedTimer = ElapsedTimer(1000L)

    protected var convertOnSave = false

    protected var isEditMarked = false

    /**
     * The request code 120 identifies this launch when the result comes back. isKeyboardShown
     * marks that a note link was opened, so a later SAVE_NOTE_DONE for this note can flag a
     * refresh.
     */
    fun openNoteLink(uri: Uri) {
        isKeyboardShown = true
        galleryLaunched = false
        openingNoteLink = true
        startActivityForResult(Intent(Intent.ACTION_VIEW, uri, appContext, URIBrokerActivity::class.java), 120)
    }

    override fun getLayoutResId(): Int {
        return if (TabletDetector.isTablet2())
            R.layout.ce_new_note_layout_tablet
        else
            R.layout.ce_new_note_layout
    }


    override fun onEditButtonClicked() {
        if (isNotebookLocked) {
            return
        }

        // The edit button toggles the mode: it ends editing when active and enters it otherwise. A
        // locked notebook ignores the button.
        if (inEditMode) {
            finishEditing()
        } else {
            enterEditMode(true)
        }
    }

    /**
     * When duplicateGuid is null, success shows a plain "done" toast. Otherwise the toast uses
     * duplicateGuid as text and names the target as a space or a notebook.
     */
    protected fun duplicateNote(
        newTitle: String?, duplicateResources: Boolean,
        duplicateGuid: String?,
        spaceGuid: String?,
        targetNotebookGuid: String?
    ) {
        DuplicateNoteAsyncTask(this, AccountUpdateGuids.getInstance()
            .getUpdateGuid(account, guid2), notebookGuid, isLinked, newTitle,
            duplicateResources, spaceGuid, targetNotebookGuid, object : AsyncCallback {
                override fun onCancelled() {
                    LOG.debug("cancelled - called", null)
                }

                override fun onResult(errorCode: Exception?, errorData: Any?) {
                    // The callback can arrive after the fragment has detached, so no toast is
                    // shown in that case.
                    if (!isAttachedToActivity) {
                        return
                    }
                    if (errorCode != null) {
                        ToastUtils.showToast(R.string.create_error, 0, 0)
                    } else if (errorData != null) {
                        if (duplicateGuid == null) {
                            ToastUtils.showToast(R.string.done, 0, 0)
                        } else {
                            // Either a space guid or a target notebook guid counts as a space
                            // target for tracking and wording.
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
            DraftEditHelper(
                analyticsId, note.draft.notebookGuid, isLinked, account.accountInfo
            ).updateNoteMetadata(
                mActivity, "QZONE_SHARE_FLAG", "$platform,${System.currentTimeMillis()}"
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    override fun onCancelDecryptDialog(editText: EditText) {
        // The keyboard is hidden only when inEditMode2 is false.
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
        // Taps made while actions are still pending are dropped. They are not queued.
        if (hasPendingActions()) {
            LOG.debug("onNoteShareClicked(): Pending actions exist, ignoring tap", null)
        } else {
            // Sharing goes ahead at once only when no autosave is queued, the note has been saved
            // at least once, and no save is running. In every other case the note is saved first,
            // with a progress dialog, and the same steps run afterwards.
            if (autoSaveScheduler.isIdle() && hasBeenSaved() && !isSaving()) {
                if (needsRteConversion()) {
                    showTurnToRteDialog()
                } else {
                    super.onNoteShareClicked()
                }
            } else {
                // The runnable repeats the RTE check because conversion state can change while the
                // save is running.
                val shareRunnable = object : Runnable {
                    override fun run() {
                        if (needsRteConversion()) {
                            showTurnToRteDialog()
                        } else {
                            super@CeNoteFragment.onNoteShareClicked()
                        }
                    }
                }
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
        // A broadcast that arrives after the fragment has left its activity, has exited, or has no
        // note helper is reported as unhandled, and the parent handler is never reached.
        if (!isAttachedToActivity || mbIsExited || noteHelper == null) {
            return false
        }

        val action = intent.action
        if ("com.obnevio.voicenote.action.CHUNK_DONE" == action && !newNote) {
            val currentNotebook = linkedNotebookGuid
            val updatedNotebook = intent.extras!!.getString("linked_notebook_guid")
            LOG.debug("handleSyncEvent(): Chunk Done: $currentNotebook / $updatedNotebook", null)
            // The chunk applies to this note only when both notebook guids are null, meaning both
            // are personal, or when both name the same linked notebook.
            if (currentNotebook == null && updatedNotebook == null || currentNotebook != null
                && currentNotebook == updatedNotebook
            ) {
                // A resumed fragment refreshes now. Otherwise galleryLaunched records that a
                // refresh is owed once the fragment can act on it.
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
            // A note_type of 3 is ignored, and so is a missing note_type, which defaults to 0 only
            // for this check.
            if (3 == intent.getIntExtra("note_type", 0)) {
                return false
            }

            if (guid2 == null) {
                return false
            }

            // After a note link is opened, the note may come back saved under a new guid. The
            // old_guid extra lets that save still match this note.
            if (isKeyboardShown && (TextUtils.equals(guid, guid2) || guid2 == intent.getStringExtra(
                    "old_guid"))
            ) {
                LOG.debug("Note $guid2 was saved after opening a noteLink", null)
                galleryLaunched = true
            }

            // A save of this note that arrives while the activity is not started, for example one
            // made from a widget, leaves a pending refresh through galleryLaunched.
            if (!mActivity.isActivityStarted() && TextUtils.equals(guid, guid2)) {
                LOG.debug("Note $guid2 was saved outside (e.g.in widget), while activity was in pause", null)
                galleryLaunched = true
            }
        } else if ("com.obnevio.voicenote.action.NOTE_UPLOADED" == action) {
            val newGuid = intent.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")
            val finalNotebook = intent.getStringExtra("notebook_guid")
            // The guid swap from the upload is applied first. The notebook and transcription
            // updates run afterwards on the main thread, because they touch UI state.
            onBgSyncFinished2(oldGuid, newGuid)
                .q(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<Boolean> {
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
                        val usn = intent.getIntExtra("usn", 0)
                        // A refresh happens only when the broadcast usn differs from the loaded
                        // one, so a note this fragment already holds is not reloaded. A missing
                        // usn extra reads as 0.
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
        // Every path that does not return early also hands the broadcast to the parent, including
        // actions this method already handled.
        return super.handleVoiceNoteSyncBroadcast(context, intent)
    }

    override fun focusNoteContent() {
        composer.requestContentFocus()
    }

    fun getLogParams(): Map<AnalyticsKey, String> {
        return NoteIdMap(this)
    }

    protected fun showTurnToRteDialog() {
        trackRteEvent("show_turn_to_rte_window")
        // Opening the dialog clears the edit mark. Choosing "not now" sets it again.
        isEditMarked = false
        DialogHelper.createENAlertDialogBuilder(context)
            .setTitle(R.string.rte_convert_dialog_title)
            .setMessage(R.string.rte_convert_dialog_message)
            .setPositiveButton(R.string.rte_convert_now
            ) { dialog, which ->
                trackRteEvent("click_turn_now")
                // Converting from the dialog runs with convertOnSave false. convertToRte2 runs the
                // same conversion with it true.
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
        // One dialog is created lazily and reused on later calls. It cannot be cancelled by the
        // user.
        if (progressDialog2 == null) {
            val progressDialog = ProgressDialog(mActivity).apply {
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setMessage(appContext.getString(R.string.rte_converting))
            }
            progressDialog2 = progressDialog
        }
        progressDialog2?.show()
    }


    override fun createDraftListener(): DraftHandler {
        return ContentDirtyChecker(this)
    }


    fun getHostActivity(): Activity? {
        return super.getParentActivity()
    }

    override fun prepareMenuItem(menu: Menu, item: MenuItem) {
        if (noteHelper != null) {
            val originUrl = noteHelper.getSourceUrl(0)
            if (originUrl != null) {
                Patterns.WEB_URL.matcher(originUrl).matches()
            }
        }
        val repository = VelviTraNoteRepository()
        // When no role is found, the default pair (0, "") is used. A role of 0, or a null pair,
        // counts as self-owned.
        val pair = repository.findNoteRole(guid2).g(Pair(0,""))
        val isSelfOwnedSpace = pair == null || pair.first == 0 ||
                (CooperationRole.valueOf(pair.first) == CooperationRole.OWNER ||
                        CooperationRole.valueOf(pair.first) == CooperationRole.MANAGER_CONTENT)
        when (item.itemId) {
            // These commands are always hidden in this fragment, whatever the parent would decide.
            R.id.ce_command, R.id.create_android_shortcut, R.id.fit_to_screen, R.id.create_template,
            R.id.create_shortcut, R.id.remove_shortcut, R.id.convert_note_to_pdf, R.id.clip_again,
            R.id.export_res, R.id.duplicate, R.id.goto_source, R.id.hdr_btn_settings, R.id.create_summary,
            R.id.simplify_formatting, R.id.fix_rte_note, R.id.restore_note, R.id.slideshow, R.id.share,
            R.id.note_view_send, R.id.btn_save_n_continue, R.id.note_view_work_chat,
            R.id.export_note_to_et, R.id.goto_note_version_list, R.id.note_permissions -> item.isVisible = false
            R.id.crash_web_view -> item.isVisible = AppPrefs.TestPrefs.showCeCrashButton.value()
            R.id.copy_note_link -> item.isVisible = !isInTrash() && isSelfOwnedSpace
            // Permanent deletion is offered only for notes in the trash. It follows the linked or
            // the personal notebook restrictions, depending on where the note lives, and a missing
            // restriction set allows it.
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
                item.isVisible = mActivity is TabletMainActivity &&
                        !(mActivity as TabletMainActivity).isFullScreen()
                item.isVisible = mActivity is VoiceMainActivity &&
                        !FullScreenUtil.isAvailable(mActivity)
            }
            R.id.full_screen_off -> {
                item.isVisible = mActivity is TabletMainActivity && (mActivity as TabletMainActivity)
                    .isFullScreen()
                item.isVisible = mActivity is VoiceMainActivity &&
                        FullScreenUtil.isAvailable(mActivity)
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
                    // A new note can always be deleted. Existing notes defer to the parent's
                    // rules.
                    if (newNote) {
                        item.isEnabled = true
                    } else {
                        super.prepareMenuItem(menu, item)
                    }
                }
            }
            R.id.redo_btn, R.id.undo_btn -> {
                super.prepareMenuItem(menu, item)
                // The undo state is mirrored onto bannerView and the redo state onto
                // bottomBarView.
                if (item.itemId == R.id.undo_btn) {
                    bannerView?.isEnabled = item.isEnabled
                } else {
                    bottomBarView?.isEnabled = item.isEnabled
                }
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
                // The role passed in the launching intent decides whether sharing is enabled. A
                // missing extra defaults to owner.
                if (getParentActivity() != null) {
                    item.isEnabled = getParentActivity().intent.getIntExtra(
                        "CO_SPACE_ROLE",
                        CooperationRole.OWNER.role
                    ) == CooperationRole.OWNER.role
                }
                val isInVelviTra = VelviTraNoteRepository().isVelviTraNote(analyticsId).g(false)
                // In a co-space, a known role other than owner disables sharing. An unknown role
                // leaves the earlier decision as it is.
                if (isInVelviTra) {
                    val roleWrapper = VelviTraNoteRepository()
                        .findUserRole(analyticsId, account.userId.toString()).f() as Pair<Int?, String>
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
        return if (note == null) {
            ContentClass.EMPTY
        } else note.noteLink

    }

    protected fun getSendIcon(): Drawable {
        var icon: Drawable
        // A pending update shows the published icon. Otherwise the default icon is tinted gray for
        // trashed notes and green for all others.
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
        convertOnSave = true
        startRteConversion(true, true)
    }

    override fun getCreatedTime(): Long {
        // When the composer has loaded its content, the value comes from its attachments, with a
        // missing set counting as 0. Before loading, the fragment's stored size is used.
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
        return if (composer != null && (composer as RichTextComposerCe).isContentLoaded) {
            val a = (composer as RichTextComposerCe).attachments
            a?.localSize ?: 0L
        } else {
            filteredAttachmentSize
        }
    }

    fun getAttachments(): ArrayList<Attachment> {
        val list = ArrayList<Attachment>()
        val unsavedList = ArrayList<AttachmentAdapter.AttachmentItem>()
        // unsavedList is a scratch list here. Only the attachments collected into list are
        // returned.
        addUnsavedAttachments(list, unsavedList)
        return list
    }

    fun getSpaceId(): String {
        return note.draft.spaceId
    }

    protected fun startRteConversion(isConfirmBox: Boolean, isInNoteMenu: Boolean) {
        // Conversion needs the network. When offline, a failure dialog is shown and no conversion
        // is attempted.
        if (DeviceHelper.isOffline(context)) {
            showConvertFailedDialog(R.string.convert_rte_failed_network)
        } else {
            convertNote(isConfirmBox, isInNoteMenu, ::convertToRte)
        }
    }

    override fun onToolbarAction() {
        handleToolbarAction()
    }
}
