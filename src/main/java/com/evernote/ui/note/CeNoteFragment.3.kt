package com.evernote.ui.note

import android.app.AlertDialog
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import androidx.annotation.CheckResult
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import applog.core.AppLog
import com.evernote.audio.AudioController
import com.evernote.client.MessageSyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.exception.DisplayMetricsException
import com.evernote.note.NoteDraft
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.publicinterface.NoteContract
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.thrift.messages.MessageAttachmentType
import com.evernote.ui.ExportAudioChooseDialog
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.EnmlMediaParser
import com.evernote.ui.helper.NoteInfoHelper
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ActivityUtil
import com.evernote.util.AppLocator
import com.evernote.util.ErrorReporter
import com.evernote.util.DialogUtils
import com.evernote.util.ToastUtils
import com.evernote.ui.helper.ResultCallback
import com.evernote.util.concurrent.ResultFuture
import com.evernote.validation.NoteValidator
import com.obnevio.velvitra.bean.VelviTraFinishRxBean
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.mine.util.ShareFileHelper
import com.obnevio.rxbus.RxBus
import com.obnevio.voicenote.R
import ext.shared.space.helper.CoSpaceHelper
import summary.Marker
import summary.SummaryCallback
import summary.SummaryManager
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.Callable

open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, ShareCallback {

    protected var editorListener: FindInNoteControl? = null
    private var audioPlayer: AudioController? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    protected var convertOnSave: Boolean = false

    protected var hasPendingUpdate: Boolean = false

    private var lockDialog: AlertDialog? = null
    protected var isRichTextSet: Boolean = false
    private var inEditMode: Boolean = false
    private var inEditMode2: Boolean = false
    private var isTextChanged: Boolean = false


    private fun showVoiceNotes() {
        val fileHelper = account.fileHelper()
        val noteGuid = guid2
        val linked = isLinkedNote
        var reader: BufferedReader? = null
        val enml = try {
            reader = BufferedReader(InputStreamReader(fileHelper.getEnmlStream(noteGuid, linked)))
            val buff = StringBuilder()
            // The stream is read in 1024-char chunks; only the chars read are appended, so a short
            // last chunk adds nothing stale.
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
            // A failed read leaves the enml empty, which gives an empty media list and the
            // no-voice toast.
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
            // No media toasts; one media item is shared only when its flag is set, which needs the
            // file downloaded; two or more open a chooser.
            mediaList.size == 0 -> ToastUtils.show(R.string.toast_no_voice)
            mediaList.size == 1 -> {
                if (mediaList[0].flag) {
                    openAudioUri(mediaList[0].value)
                } else {
                    ToastUtils.show(R.string.download_audio_file_first)
                }
            }
            else -> {
                ExportAudioChooseDialog.setCurrent(ExportAudioChooseDialog(mActivity,
                        mediaList, null))
                ExportAudioChooseDialog.getCurrent()!!.show()
            }
        }
    }

    private fun setUserEditing(isUserEditing: Boolean, isRotationChange: Boolean, isRestore: Boolean) {
        inEditMode = isUserEditing
        LOG.debug("setIsUserEditing(): $isUserEditing/$isRotationChange/$isRestore", null)

        if (materialMenuDrawable != null) {
            // Tablets refresh at once; other devices post to the handler so the refresh runs after
            // the current message.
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
                    // The posted task may run after the fragment has exited, so it checks first
                    // and skips toolbar work.
                    if (mbIsExited) {
                        return@post
                    }
                    (mActivity as TabletMainActivity).setToolbarState((mActivity as TabletMainActivity).toolbarState)
                    setupToolbar(toolbar)
                }
            }
        }
        // The keyboard stays up across rotation and is hidden on every other change of edit state.
        if (!isRotationChange) {
            hideKeyboard()
        }
    }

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
        // Offline requests fail at once with the same toast as a server failure.
        if (DeviceHelper.isOffline(mActivity)) {
            ToastUtils.show(R.string.toast_generate_summary_failed)
            return
        }
        requestSummary(object : Marker {
            override fun onTextReady(text: String?) {
                // A null text is sent on as an empty string.
                val editText = text ?: ""

                val notebook = account.notebookHelper().getNotebookInfo(notebookGuid())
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
        val activeUser = account.accountInfo().userId()
        if (!publicInfo().isEditable(false, activeUser) || readOnly) {
            return R.string.note_readonly_created_in_another_app
        }
        when {
            readOnlyStatus.needsPermission -> return R.string.note_readonly_ask_permission
            // Checks run in order, so the first matching condition picks the message; a deleted
            // note and a collapsible one share the same text.
            this.isAccountChanged -> return R.string.note_readonly_another_user
            this.isDeletedFile -> return R.string.note_editor_cannot_modify_deleted_file
            this.isCollapsible -> return R.string.note_editor_cannot_modify_deleted_file
            this.isTextChanged -> return R.string.note_editor_text_size_over_limit
            this.isRichTextSet -> return R.string.notebook_not_synced_error
            this.cooperationRole == CooperationRole.MEMBER_READ.role -> return R.string.co_space_note_readonly_ask_permission
        }
        // Falling through means no read-only condition holds, which is reported as an error while
        // still returning a usable string.
        ErrorReporter.reportException(IllegalStateException("The note can be edited"))
        return R.string.unknown_error
    }

    /**
     * Resolves the note's shard id and hands it to [marker]; shows a failure toast when that is not possible
     */
    private fun requestSummary(marker: Marker) {
        if (noteDraft != null) {
            val view = sharedNoteView
            if (view != null) {
                if (view.needsSync) {
                    CoSpaceHelper()
                            .fetchShardId(headerTitle)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturnItem("")
                            .subscribe({ marker.onTextReady(it) },
                                    {
                                        ToastUtils.show(R.string.toast_generate_summary_failed)
                                        LOG.error(it, null)
                                    })
                } else {
                    // Runs on an io thread, so sharedNoteView is read again here; a null view
                    // fails the Single and shows the failure toast.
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
                        attachment.setType(MessageAttachmentType.NOTE)
                        currentAccount.messageHelper().populateAttachment(attachment, guid)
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
        // Reached when there is no draft or no shared note view; both sync branches return before
        // this line.
        ToastUtils.show(R.string.toast_generate_summary_failed)
    }

    private fun showNoAccessDialog() {
        // The dialog is built once and reused; show is skipped while it is already showing, so
        // repeated calls never stack dialogs.
        if (lockDialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.apply {
                setPositiveButton(R.string.space_ok, { dialog, _ ->
                    dialog.dismiss()
                    // Confirming posts a finish event on RxBus and closes the host activity, if
                    // any.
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
            val uri = EInkGlHelper.getResourceUri(account.accountInfo().accountId(), this.isLinkedNote, this.guid2, path)
            ShareFileHelper.shareFile(mActivity, account, uri, guid2)
        } catch (e: Exception) {
            LOG.error("fetch uri error - exception : ", e)
        }
    }

    @CheckResult
    @NonNull
    private fun onBgSyncFinished2(@Nullable oldGuid: String?, @Nullable uploadedGuid: String?): Maybe<Boolean> {
        // The guid is checked here and again inside the callable because the callable runs later
        // on an io thread; if guid2 changed in between, the callable yields null and the Maybe
        // completes empty.
        if (!TextUtils.equals(oldGuid, guid2)) {
            return Maybe.empty()
        }

        return Maybe.fromCallable<Boolean>(Callable {
            val editorGuid = guid2
            LOG.debug("onBgSyncFinished(): note has been uploaded. mNewNote = false. uploadedGuid = $uploadedGuid, oldGuid = $oldGuid, editorGuid = $editorGuid", null)
            var changed: Boolean? = null
            if (TextUtils.equals(oldGuid, guid2)) {
                setLocalOnly(false)
                setNoteGuid(uploadedGuid)

                val oldInfo = noteLevelInfo
                val newInfo = NoteInfoHelper.create(account,
                        NoteContract.contentUri(isDeletedFile, isLinkedNote), uploadedGuid)
                // The new info is swapped in under the lock before the old one is released, so
                // readers holding the lock never see a released instance.
                synchronized(noteLevelInfoLock) {
                    noteLevelInfo = newInfo
                }
                oldInfo?.release()

                // The draft is rebuilt for the uploaded guid; if prepareDraftObject fails,
                // noteDraft keeps its previous value because it is only replaced when a draft
                // object exists.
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

                // True only when the upload assigned a new guid, so callers can tell a re-keyed
                // note from one that kept its guid.
                changed = uploadedGuid != oldGuid
            }
            changed
        }).subscribeOn(Schedulers.io())
    }

    fun openPublishPreview() {
        EventTracker2.trackEvent("discover", "click_publish", "", null)
        startActivity(PreviewNoteWebActivity.createIntent(context, guid2))
    }

    private fun startFindInNote() {
        val control = editorListener
        if (control != null) {
            // Acts as a toggle: an active search collapses the find item, otherwise a pending find
            // is set and the item expanded.
            if (findInNoteActive) {
                val item = control.findMenuItem
                item?.collapseActionView()
            } else {
                control.pendingFind = true
                val item = control.findMenuItem
                if (item != null) {
                    control.expandFindItem(item)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    private fun shouldUseWideLayout(): Boolean {
        if (ActivityUtil.isInMultiWindow(mActivity)) {
            var result = false
            try {
                // In multi-window mode the wide layout needs at least 336 dp of width; a 320 dp
                // pane stays narrow.
                if (DeviceHelper.getScreenWidthDp(mActivity) >= 336) {
                    result = true
                }
            } catch (e: DisplayMetricsException) {
                // width unavailable: keep the narrow layout
            }
            return result
        }
        // Outside multi-window the user preference decides.
        return NewNoteFragment.WIDE_EDITOR_PREF.value
    }

    override fun validateContent(callback: ResultCallback<Boolean>, quick: Boolean): ResultFuture<Boolean> {
        // The quick path is taken only when the last validation was VALID; it completes at once
        // with true, since quick is true here.
        if (quick && validationResult().state == NoteValidator.State.VALID) {
            callback.accept(quick)
            return ResultFuture.completed(quick)
        }
        // Otherwise validation runs in the composer and the result arrives later through the
        // callback.
        validationPending = true
        composer.requestValidation(callback)
        return ResultFuture.pending()
    }

    override fun setLocalOnly(localOnly: Boolean) {
        super.setLocalOnly(localOnly)
        // Once set, inEditMode2 stays true; later calls can only keep it or turn it on.
        inEditMode2 = inEditMode2 || richTextDirty
    }

    @Throws(InterruptedException::class)
    override fun awaitReady() {
        super.awaitReady()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): await rich text countDown", null)
        // Blocks the calling thread until the rich text latch is counted down, so it must not be
        // called on the main thread.
        richTextLatch.await()
        LOG.debug("&&&&&& isNoteReadyForAttachment(): rich text countDown success!", null)
    }

    override fun touchLastActivity() {
        super.touchLastActivity()
        val activity = AppLocator.visibility().foregroundActivity
        if (activity is RightDrawerCeMenuActivity) {
            activity.refreshMenu()
        }

        // With the editor lock on and no soft keyboard, activity leaves edit mode and stops
        // auto-save instead of pushing back the auto-lock.
        if (editorLockPref.value && !mActivity.isSoftKeyboardVisible) {
            super.updateEditState(false)
            cancelAutoSave()
        } else {
            scheduleAutoLock()
            runWhenReady(null, false)
        }
    }

    override fun openAttachment(uri: Uri, mimeType: String) {
        // Audio goes to the in-app player only when the note is editable; otherwise it takes the
        // default attachment handling.
        if (mimeType.startsWith("audio")) {
            if (canEdit()) {
                audioPlayer!!.openAudio(noteContext, uri, editText.text.toString())
                return
            }
        }
        super.openAttachment(uri, mimeType)
    }

    fun convertToRte() {
        this.loadRichTextContent("Convert note to rte.", true, true)
    }

    companion object {
        protected val LOG = TaggedLogger.forClass(CeNoteFragment::class.java)

        @JvmStatic
        fun refreshRightDrawerMenu(fragment: CeNoteFragment) {
            // Only a dirty fragment is refreshed; a clean one keeps its menu and view.
            if (fragment.isDirty) {
                fragment.setLocalOnly(false)
                fragment.mActivity.invalidateOptionsMenu()
                fragment.onInitView()
                val activity = AppLocator.visibility().foregroundActivity
                if (activity is RightDrawerCeMenuActivity) {
                    activity.setMenuItems(fragment.rightDrawerMenuItems())
                }
            }
        }

        @JvmStatic
        fun logRecoveryError(e: Throwable) {
            LOG.debug("###### recoveryNoteWithSnapShot error = " + e.message, null)
        }
    }

}
