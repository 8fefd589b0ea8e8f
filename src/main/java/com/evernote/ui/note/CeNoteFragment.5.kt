package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.ViewTreeObserver
import app.core.AccountType
import app.util.env.WaveSupportKt
import com.evernote.android.ce.event.UserInfo
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.NoteLinkAsyncTask
import com.evernote.client.LinkedNotebookRecord
import com.evernote.client.analytics.EventTracker2
import com.evernote.clipper.ClipDraftThread
import com.evernote.clipper.ClipRecord
import com.evernote.clipper.WebClipUtils
import com.evernote.clipper.model.ClipType
import com.evernote.crypto.CipherRequestBuilder
import com.evernote.crypto.DecryptionRequest
import com.evernote.eninkcontrol.EInkGlHelper
import com.evernote.help.DelayedFlag
import com.evernote.help.ElapsedTimer
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.NewNoteActivity
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.note.composer.richtext.script.TabletRightDrawerCeMenuActivity
import com.evernote.publicinterface.ClipboardUtils
import com.evernote.publicinterface.NoteLinkUtils
import com.evernote.publicinterface.contract.ClipSource
import com.evernote.publicinterface.contract.NoteIntents
import com.evernote.saving.SaveResult
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.template.data.model.category.TemplateCategory
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.Permissions
import com.evernote.ui.helper.UriHelper
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.phone.DrawerNoteViewActivity
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.AppLocator as Global
import com.evernote.util.KeyboardUtils
import com.evernote.util.MenuUtil
import com.evernote.util.TabletDetector
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.evernote.util.media.DragDropHelper
import com.obnevio.note.composer.richtext.ce.event.ConvertRteResult
import com.obnevio.voicenote.R
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.io.IOException
import org.json.JSONObject

/**
 * Note screen for the CE rich text composer, handling edit mode, lock timing, attachment viewing,
 * rich text conversion, note links and clip saving on top of NewNoteFragment.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnStretchListener, ShareCallback {

    protected var editSkittle: EditSkittle? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    protected var isRichTextSet: Boolean = false
    var cryptoHelper = CipherRequestBuilder()
    private var inEditMode: Boolean = false
    private var inEditMode2: Boolean = false

    private var isNoteLocked: Boolean = false

    /**
     * Debounce flag for scheduleAutoLock. It is set to true when a lock timeout is posted, and
     * onTimeout clears it after 3000 ms, so repeated calls within that window post no second
     * timeout.
     */
    private var autoSaveTimer: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized
        override fun onTimeout() {
            set(false)
        }
    }
    private var autoEditPending: Boolean = false
    private var galleryLaunched: Boolean = false
    private var overflowClickLimiter = ElapsedTimer(1000L)
    protected var convertOnSave: Boolean = false

    /**
     * Composer readiness follows inEditMode. Nothing in this class sets inEditMode, so it stays
     * false unless a subclass changes it.
     */
    override fun isComposerReady(): Boolean = inEditMode

    /**
     * Deletes every file in this note's media directory, then asks the editor to reload with
     * resources included. If the directory is missing or cannot be listed, the method returns
     * before the reload. Any exception is printed and swallowed.
     */
    protected fun clearRichTextCache() {
        try {
            val mediaDir = getAccount().fileManager().getNoteDirectory(getGuid(), isLinked, false)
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
     * This call has a side effect: it refreshes the lock state (not from a lock) before always
     * reporting the note as loaded.
     */
    override fun isNoteLoaded(): Boolean {
        updateLockState(false)
        return true
    }

    /**
     * Opens the right-drawer menu activity, using the tablet variant on tablets. Nothing happens
     * while the composer is busy or within 1000 ms of the previous open, so double taps launch it
     * once.
     */
    protected fun showRightDrawerMenu() {
        if (richTextComposer.isBusy() || !overflowClickLimiter.hasElapsed()) {
            return
        }

        // The limiter is restarted only after both guards pass, so rejected taps do not extend the
        // 1000 ms window.
        overflowClickLimiter.restart()

        val menuIntent = Intent(appContext, if (TabletDetector.isTablet()) TabletRightDrawerCeMenuActivity::class.java else RightDrawerCeMenuActivity::class.java)
        menuIntent.putParcelableArrayListExtra("item_states", getMenuItemStates())

        // startActivityForResult needs an attached activity. Once the fragment is detached, the
        // request is logged and dropped.
        if (isAttachedToActivity()) {
            startActivityForResult(menuIntent, 118)
        } else {
            LOG.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to startActivityForResult", null)
        }
    }

    fun launchTemplateGallery() {
        galleryLaunched = true

        // Precedence is top to bottom. The current account being business wins first, then any
        // business account on the device, then a non-personal user; everything else is PERSIONAL.
        val is_business = when {
            Global.accountManager().account.isBusinessAccount() -> {
                AccountType.BUSINESS_BUSINESS
            }
            Global.accountManager().accounts.any { it.isBusinessAccount() } -> {
                AccountType.BUSINESS_PERSIONAL
            }
            !Global.accountManager().account.info().isPersonalUser() -> {
                AccountType.EN
            }
            else -> {
                AccountType.PERSIONAL
            }
        }
        // Only PERSIONAL reaches the plain gallery launch. The other three types open the gallery
        // on the UNO category.
        if (is_business != AccountType.BUSINESS_BUSINESS && is_business != AccountType.BUSINESS_PERSIONAL && is_business != AccountType.EN) {
            TemplateGalleryActivity.launch(this, getAnalyticsId(), super.getNotebookGuid(), returnToPortal, categoryTemplateFrom, newNote, true, isLinked)
        } else {
            TemplateGalleryActivity.launchWithCategory(this, getAnalyticsId(), super.getNotebookGuid(), getPortalSource(), TemplateCategory.UNO, isLinked)
        }
    }

    /**
     * Saves a full-page web clip of the current note. On phones it also reopens the note in
     * DrawerNoteViewActivity and exits this screen. Tablets stay in place.
     */
    override fun clipFullPage(description: String) {
        val clipRecord = ClipRecord(getAccount(), noteHelper.getTitle(0), noteHelper.getNoteGuid(0),
                if (isLinked) noteHelper.getLinkedNotebookGuid(0) else null, ClipType.FULL_PAGE, noteHelper.getSourceUrl(0))
        WebClipUtils.saveClip(getAccount(), clipRecord, ClipSource.NOTE)
        if (!TabletDetector.isTablet()) {
            val intent = mActivity.intent
            NoteIntents.VIEW.applyTo(intent)
            if (TabletDetector.isTablet()) {
            }
            intent.setClass(mActivity, DrawerNoteViewActivity::class.java)
            startActivity(intent)
        }
        // The draft builder is only configured here; this method never starts it.
        val builder = ClipDraftThread.Builder(mActivity, getAccount())
        builder.setTitle(noteHelper.getTitle(0))
        builder.setNote(noteHelper.getNoteGuid(0), isLinked, description)
        builder.setSourceUrl(noteHelper.getSourceUrl(0))
        if (!TabletDetector.isTablet()) {
            exitNote()
        }
    }

    fun onAwarenessChange(portraits: List<UserInfo>) {
        LOG.debug("###### awarenessChange portraits = " + portraits.size, null)
        headerController.showCollaborators(portraits, getAnalyticsId())
    }

    protected fun selectMenuItem(itemId: Int) {
        for (item in MenuUtil.items(optionsMenu)) {
            if (item.itemId == itemId) {
                onOptionsItemSelected(item)
                break
            }
        }
    }

    /**
     * A result of -1 (Activity.RESULT_OK) with NB_CHANGED set means the notebook changed. Pending
     * edits are saved first so the parent handles the move with current content. Other results
     * pass straight through.
     */
    override fun onActivityResultData(resultCode: Int, data: Intent) {
        if (resultCode == -1 && data.getBooleanExtra("NB_CHANGED", false)) {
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

    /**
     * On resume, the edit lock is requested only while inEditMode2 is set, which exitEditMode
     * clears.
     */
    override fun loadNoteContent() {
        if (inEditMode2) {
            LOG.debug("lock:onResume() in edit mode, lets try to lock", null)
            tryLock(false)
        } else {
            LOG.debug("lock:onResume() no need to lock (yet)", null)
        }
    }

    /**
     * URI lists can be dropped on the scroll view, and plain text on the composer. The scroll view
     * may be null, in which case only the composer gets a drag target.
     */
    override fun setupEditor() {
        scrollView?.let {
            DragDropHelper.attach(it, dragListener, arrayOf("text/uri-list"))
        }
        DragDropHelper.attach(richTextComposer, editBoxDragListener, arrayOf("text/plain"))
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote(attachmentForRecognitionIdsToReplace: Map<String, Attachment>?): String {
        return setRichTextFromNote2(attachmentForRecognitionIdsToReplace, false)
    }

    @Throws(IOException::class)
    override fun setRichTextFromNote2(attachmentForRecognitionIdsToReplace: Map<String, Attachment>?, fromLock: Boolean): String {
        updateLockState(fromLock)
        LOG.debug("setRichTextFromNote(): " + attachmentForRecognitionIdsToReplace, null)
        return super.setRichTextFromNote2(attachmentForRecognitionIdsToReplace, fromLock)
    }

    /**
     * Posts the lock timeout 300000 ms (5 minutes) ahead, unless one was posted within the last
     * 3000 ms, the edit lock is active, or auto-lock is disabled. A pending auto-save is cancelled
     * first.
     */
    fun scheduleAutoLock() {
        if (autoSaveTimer.get()) {
            return
        }
        cancelAutoSave()
        if (!editLock.isActive() && !autoLockDisabled) {
            mHandler.postDelayed(lockTimeoutRunnable, 300000L)
            autoSaveTimer.set(true)
        }
    }

    protected fun reloadRichTextContent(rte: String, includeResources: Boolean, forceWebReload: Boolean) {
        loadRichTextContent(rte, includeResources, forceWebReload)
    }

    /**
     * Bridge calls must run on the UI thread. The call is skipped silently if the composer is not
     * a RichTextComposerCe or has no bridge yet.
     */
    protected fun loadRichTextContent(rte: String, includeResources: Boolean, forceWebReload: Boolean) {
        mActivity.runOnUiThread {
            val composer = this.richTextComposer
            if (composer is RichTextComposerCe) {
                val bridge = composer.bridge
                if (bridge != null) {
                    bridge.refresh(rte, true, includeResources, forceWebReload)
                }
            }
        }
    }

    /**
     * Version restore runs off the main thread and reports progress and completion on the main
     * thread. Errors go to logVersionError; a synchronous exception is swallowed.
     */
    protected fun restoreNoteVersion(json: JSONObject, version: NoteVersion) {
        try {
            richTextComposer.restoreVersion(json) { progress -> onVersionProgress(version, progress) }
                    .x(i.a.q0.a.c()).r(AndroidSchedulers.mainThread())
                    .l(Companion::logVersionError).v(this::onVersionRestored)
        } catch (e: Exception) {
        }
    }

    /**
     * The script depends on the mode: read-only and editable composers get different decrypt
     * scripts for the same resource.
     */
    @Throws(Exception::class)
    override fun openContentUrl(resource: String) {
        if (richTextComposer.isReadOnlyMode()) {
            richTextComposer.executeScript(cryptoHelper.forReadOnly(resource))
        } else {
            richTextComposer.executeScript(cryptoHelper.forEditing(resource))
        }
    }

    /**
     * Any ordinal other than 0 counts as a failure. A manual conversion on save shows a dialog; an
     * automatic one marks the note edited and only shows a toast.
     */
    fun onRteConversionFinished(result: ConvertRteResult) {
        if (result.ordinal != 0) {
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

        // On success, the note is relocked and reinitialised before the progress is hidden, so the
        // editor reloads the converted content.
        getAccount().rteConverter().convertNote(getGuid(), isLinked, conversionSource, conversionType, conversionOrigin, {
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

    override fun onEditorReady() {
        super.onEditorReady()
        updateToolbarState()

        // Auto-edit starts only in NewNoteActivity on supported devices with a pending request.
        // The 100 ms delay lets the composer finish settling first.
        if (getOwnerActivity() is NewNoteActivity
                && WaveSupportKt.isSupported(mActivity)
                && autoEditPending) {
            richTextComposer.postDelayed(AutoEditRunnable(this), 100L)
        }
    }

    override fun viewAttachment(attachment: Attachment, openExternal: Boolean, allowEdit: Boolean) {
        // A non-resource URI means the attachment is not stored yet, so the note is saved before
        // it is shown. A save is started here only when none is already running.
        if (!UriHelper.isResourceUri(attachment.getUri())) {
            LOG.debug("viewAttachment(): save first before viewing attachment", null)
            if (saveTask == null) {
                try {
                    saveNote(false)
                } catch (e: Exception) {
                    LOG.error("viewAttachment()", e)
                }
            }
            val afterSave = Runnable {
                prepareAttachment(attachment)
                if (attachment.inkPageId != null) {
                    val uri = EInkGlHelper.getInkUri(getAccount().info().getUserDataDir(), getInkNoteGuid(), attachment.inkPageId)
                    attachment.setUri(uri)
                }
                super.viewAttachment(attachment, openExternal, allowEdit)
            }
            saveWithProgress(false, afterSave, object : SaveAbortCallback() {
                override fun onSaveAborted(saveResult: SaveResult?) {
                    LOG.debug("lock:handleNoteLockTimeout::onSaveAborted", null)
                    if (saveResult != null) {
                        val error = saveResult.error
                        // An empty or unchanged note aborts the save but still has valid content,
                        // so the attachment opens anyway. Any other abort with a result just
                        // returns. Only a null result falls through to the default handling.
                        if (error == SaveResult.SaveError.ERROR_EMPTY_NOTE
                                || error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                            dismissDialog()
                            afterSave.run()
                        }
                        return
                    }
                    super.onSaveAborted(saveResult)
                }
            }, R.string.saving_note)
        } else {
            LOG.debug("viewAttachment()", null)
            super.viewAttachment(attachment, openExternal, allowEdit)
        }
    }

    /**
     * Shows a cancellable progress dialog on the main thread and saves a draft. Cancelling
     * forwards to the abort callback, and a default callback is used when none is given.
     */
    fun saveWithProgress(loadNote: Boolean, onSuccess: Runnable, saveAbortCallback: SaveAbortCallback?, msgId: Int) {
        val customAbortCallback = saveAbortCallback ?: SaveAbortCallback()
        ThreadHelper.runOnMainThread(object : Runnable {
            override fun run() {
                dismissDialogs()
                val progressDialog = ProgressDialog(mActivity)
                progressDialog.setMessage(mActivity.getString(msgId))
                progressDialog.isIndeterminate = true
                progressDialog.setCancelable(true)
                progressDialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(di: DialogInterface) {
                        di.dismiss()
                        customAbortCallback.onCancelled()
                    }
                })
                progressDialog.show()
                savingDialog = progressDialog
                customAbortCallback.setup(onSuccess, loadNote, progressDialog)
                saveDraft(loadNote, false, loadNote, customAbortCallback)
            }
        })
    }

    override fun handleNoteLockTimeout() {
        LOG.debug("lock:handleNoteLockTimeout()", null)
        // On lock timeout the note is saved, then the edit lock is released.
        saveAndLock(true, false, NoteLockTimeoutCallback(this))
    }

    override fun showNotebookNotSyncedError() {
        isRichTextSet = true
    }

    /**
     * Besides answering, this stores the NEW_NOTE_SKIP_VIEW_MODE extra in isNoteLocked. Without an
     * owner activity or intent, the last stored value is returned.
     */
    override fun isToolbarVisible(): Boolean {
        if (getOwnerActivity() != null && getOwnerActivity()!!.intent != null) {
            isNoteLocked = getOwnerActivity()!!.intent.getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false)
        }

        return isNoteLocked
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // Message 101 reloads note data on a worker thread. Queued duplicates are removed so
            // only one reload runs. An empty guid or a null helper ends the work early, leaving
            // the progress shown.
            101 -> {
                LOG.debug("MSG_WRK_REFRESH_NOTE_HELPER", null)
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
                        noteAttributes = getAccount().notes().getNoteAttributes(getGuid(), isLinked)
                    } catch (e: Throwable) {
                        LOG.error(e, null)
                    }

                    // The UI changes are posted back to the handler thread and skipped if the
                    // fragment has exited. The helper swap happens under noteHelperLock and the
                    // old helper is closed only after replacement. Message 102 then loads the
                    // content.
                    mHandler.post(object : Runnable {
                        override fun run() {
                            if (mbIsExited) {
                                return
                            }

                            val savedIntent = getResultIntent()
                            val intent = if (savedIntent != null) Intent(savedIntent) else Intent()
                            val currentPermissions = permissions
                            if (currentPermissions != null) {
                                intent.putExtra("PERMISSIONS", Permissions.toFlags(currentPermissions))
                            }
                            intent.putExtra("WORKSPACE_NAME", workspaceName)
                            headerController.bindNote(noteListHelper, intent, null)

                            contentClass = noteListHelper.getContentClass(0)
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
            // Message 102 refreshes the editor while editing, otherwise it discards changes and
            // leaves edit mode. The progress is hidden even after an IOException.
            102 -> {
                LOG.debug("MSG_LOAD_NOTE", null)
                mHandler.removeMessages(102)
                try {
                    if (inEditMode) {
                        refreshEditor(null)
                        onNoteLoaded(null)
                    } else {
                        writeNoteFile()
                    }
                } catch (e: IOException) {
                    LOG.error("error: ", e)
                }

                showProgress(false)
            }
        }

        return super.handleMessage(msg)
    }

    @Throws(IOException::class)
    override fun writeNoteFile() {
        LOG.debug("discardChangesAndExitEditMode(): setRichTextFromNote", null)
        try {
            prepareDiscard(true)
            onEditingEnded()
        } finally {
            exitEditMode()
        }
    }

    override fun exitEditMode() {
        super.exitEditMode()

        LOG.debug("exitEditMode()", null)
        inEditMode2 = false
        if (richTextComposer != null) {
            // The keyboard is hidden only when the composer has focus and it is visible. The cast
            // assumes the activity is an EvernoteFragmentActivity.
            if (richTextComposer.hasFocus() && mActivity != null && (mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible()) {
                LOG.debug("exitEditMode(): hide Keyboard", null)
                KeyboardUtils.hideKeyboard(mActivity, richTextComposer)
            }
            richTextComposer.setSelection(null)
            // The composer stays editable only when it is not read-only and no edits are pending.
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

    /**
     * Stores the crypto params and request before showing dialog 3410, which uses them.
     */
    fun showDecryptionDialog(param: JSONObject, ownerId: String, resourceGuid: String, decryptionHint: String) {
        cryptoHelper.setParams(param)
        decryptionRequest = DecryptionRequest(ownerId, decryptionHint, resourceGuid)
        showDialog(3410)
    }

    /**
     * Personal notes link with the account's own user id and service URL. Linked notes need the
     * owner id, fetched asynchronously. A null record or an owner id of 0 fails with a toast.
     */
    protected fun copyNoteLink() {
        try {
            EventTracker2.trackEvent("internal_android_context", "NewNoteFragment", "copy_note_link", 0L)
            val noteGuid = noteHelper.getNoteGuid(0)
            val userId = getAccount().getUserId()
            val serviceUrl = getAccount().info().getServiceUrl()
            if (isLinked) {
                val linkedNotebookGuid = noteHelper.getLinkedNotebookGuid(0)
                NoteLinkAsyncTask(getAccount(), linkedNotebookGuid, object : AsyncCallback {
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
                                    ClipboardUtils.copy(NoteLinkUtils.buildNoteLink(noteGuid, "" + notebookInfo.ownerUserId,
                                            notebookInfo.publicUserInfo.getWebApiUrlPrefix()), true)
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
                ClipboardUtils.copy(NoteLinkUtils.buildNoteLink(noteGuid, "" + userId, serviceUrl), true)
            }
        } catch (e: Exception) {
            ToastUtils.showToast(R.string.operation_failed, 1, 0)
        }
    }

    override fun onRichTextSaved(noteGuid: String) {
        super.onRichTextSaved(noteGuid)
        updateToolbarState()
    }

    fun enableEditing() {
        // Focus is requested only once the composer confirms it is editable.
        richTextComposer.setEditable(true, object : RichTextComposerCe.EditableCallback {
            override fun onEditable() {
                richTextComposer.focusEditor()
            }
        })
    }

    override fun isAutoFocus(): Boolean {
        return !hasPendingEdits()
    }


    companion object {
        protected val LOG = TaggedLogger.forClass(CeNoteFragment::class.java)
    }

}
