package com.evernote.ui.note

import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.annotation.NonNull
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.AppPrefs
import com.evernote.client.analytics.EventTracker2
import com.evernote.crypto.CryptoHelper
import com.evernote.help.ElapsedTimer
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.note.composer.richtext.script.RightDrawerCeMenuActivity
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.notelock.SyncResult
import com.evernote.notelock.LockCallback
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ErrorReporter
import com.evernote.util.ThreadHelper
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.voicenote.R
import app.db.repo.VelviTraNoteRepository
import java.util.Collections

/**
 * Base note fragment for this editor type: wires the edit skittle, find-in-note, note locking,
 * drafts and attachment import on top of the shared note fragment.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.OnScrollChangedListener, ShareCallback {

    companion object {
        @JvmField
        protected val LOG: TaggedLogger = TaggedLogger.forClass(CeNoteFragment::class.java)
    }

    internal lateinit var footerView: View
    protected var editorListener: FindInNoteControl? = null
    private var pendingRunnable3: Runnable? = null
    protected var editSkittle: EditSkittle? = null
    private lateinit var skittlesController: SkittlesController
    protected var isRichTextSet = false
    protected var progressDialog2: ProgressDialog? = null
    protected var hasPendingUpdate = false
    /**
     * Keyed with the password in decryptContent before the superclass decrypts, so the key is in
     * place before any decryption runs.
     */
    var cryptoHelper = CryptoHelper()
    /**
     * Set only through setUserEditing; startEditing checks it to skip reloading when editing is
     * already under way.
     */
    private var inEditMode = false
    /**
     * Edit-mode flag: set once by startEditing and never cleared here, so re-entering edit mode
     * does not rebuild the view a second time.
     */
    private var inEditMode2 = false
    /**
     * Overflow click limiter with a 1000 ms window.
     */
    private val overflowClickLimiter = ElapsedTimer(1000L)

    interface SuccessCallback {
        fun onSuccess()
    }

    /**
     * Stops any queued refresh, then asks the note lock manager to update the local copy; the
     * progress dialog and refresh state are cleared only in the callback or on failure.
     */
    protected override fun refreshNoteFromServer() {
        try {
            EventTracker2.trackEvent("note", "note_action", "refresh", 0L)
            showProgressDialog2(3408)
            mHandler.removeCallbacks(pendingRefresh)
            getAccount().getNoteLockManager().updateLocalNote(getGuid2(), noteDirty, noteTitle, noteContent, linkedNotebook, object : LockCallback {
                override fun onResult(result: SyncResult) {
                    noteLockCallback.onResult(result)
                    betterRemoveDialog(3379)
                    stopRefreshing()
                }
            })
        } catch (e: Throwable) {
            // A throw from the lock manager never reaches the callback, so the refresh state, the
            // queued refresh and the user feedback are all handled here instead.
            stopRefreshing()
            mHandler.removeCallbacks(pendingRefresh)
            ToastUtils.showToast(R.string.operation_failed, 1, 0)
            LOG.error("refreshNoteFromServer() exception:", e)
        }
    }

    @NonNull
    internal fun getMenuItemStates(): ArrayList<RightDrawerCeMenuActivity.MenuItemState> {
        // Builds one state entry per toolbar menu item for the right drawer, keeping menu order;
        // items with no matching case are copied unchanged.
        val items = ToolbarUtils.getMenuItems(optionsMenu)
        val mips = ArrayList<RightDrawerCeMenuActivity.MenuItemState>(items.size)
        for (item in items) {
            val mis = RightDrawerCeMenuActivity.MenuItemState(item)

            when (item.itemId) {
                // Delete is disabled only for the read-only member role; a missing extra counts as
                // the owner role, and with no host activity the state is left as it came from the
                // item.
                R.id.delete ->
                    if (getHostActivity() != null) {
                        mis.enabled = getHostActivity()!!.intent.getIntExtra("CO_SPACE_ROLE", CooperationRole.OWNER.role) != CooperationRole.MEMBER_READ.role
                    }

                R.id.convert_note_to_pdf, R.id.export_res, R.id.goto_note_version_list -> {
                    if (shouldShowHint()) {
                        mis.enabled = item.isEnabled && !isNoteReadOnly
                    } else {
                        mis.enabled = item.isEnabled
                    }
                }
                // Undo and redo are hidden while edits are still pending.
                R.id.redo_btn, R.id.undo_btn -> mis.visible = !hasPendingEdits()

                R.id.create_template, R.id.create_summary, R.id.create_shortcut, R.id.remove_shortcut -> {
                    mis.title = item.title.toString()
                    mis.enabled = item.isEnabled
                    mis.visible = item.isVisible
                }
                // These entries always stay hidden in the drawer, whatever the menu says.
                R.id.context, R.id.note_stats, R.id.note_view_work_chat -> mis.visible = false
                R.id.fit_to_screen -> mis.title = item.title.toString()
            }

            mips.add(mis)
        }
        return mips
    }

    fun onEditButtonClicked() {
        if (this.isCollapsible) {
            editSkittle?.dismiss();
        } else {
            startEditing(null, true)
        }
    }

    /**
     * With the notebook locked, no note lock dialog is built and null is returned.
     */
    override fun buildDialog(id: Int, arg: Int): Dialog? {
        return when (id) {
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
    fun startEditing(onDraftsLoaded: Runnable?, enableEditable: Boolean) {
        LOG.debug("startEditing()", null)

        // The view is re-initialised only on the first switch into edit mode; if the user was
        // already editing, the skittle is refreshed first.
        if (enableEditable && !inEditMode2) {
            LOG.debug("startEditing(): entering edit mode", null)
            inEditMode2 = true
            if (inEditMode) {
                updateEditSkittleAppearance()
            }
            onInitView()
        }

        // Already editing with a draft: run the callback right away and skip the lock and draft
        // steps. Editing without a draft falls through so both are done again.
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

        // Tablet only: focus the editor and show the keyboard on the main thread, posting through
        // the handler when called from another thread.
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

        // Asks for the note lock before the draft load, so the lock request is not held up by the
        // draft.
        if (AttachmentTypeChecker.noteLockEnabled && !isNotebookLocked) {
            LOG.debug("startEditing(): Can acquire note lock. Acquiring note lock ...", null)
            getAccount().getNoteLockManager().acquireLock(getGuid2(), noteDirty, linkedNotebook, noteLockCallback)
        }

        // The callback runs at most once: after the draft load when there is no draft yet,
        // otherwise right away.
        if (draft == null) {
            LOG.debug("startEditing(): draft is null, loading draft", null)
            loadDraft(onDraftsLoaded)
        } else if (onDraftsLoaded != null) {
            onDraftsLoaded.run()
        }

        setUserEditing(true, false, false)
    }

    protected override fun updateMenuItemState(item: MenuItem, saving: Boolean) {
        val role = this.noteRestrictions
        // Enabled unless restrictions forbid sharing, or the item is being updated while saving
        // and public sharing is forbidden; with no restrictions it is always enabled.
        item.setEnabled(role == null || !role.noShare && (!saving || !role.noSharePublicly))

        // Hidden in edit mode; while saving, shown only if the account can share publicly;
        // otherwise visibility is left alone.
        if (inEditMode2) {
            item.setVisible(false)
        } else if (saving) {
            item.setVisible(getAccount().getAccountInfo().canSharePublicly())
        }
    }

    /**
     * The composer's attachment edit reference is cleared so the import is not applied to an
     * attachment that is being edited.
     */
    protected override fun importAttachment(uri: Uri?, mimeTypeOverride: String?): Boolean {
        composer.clearAttachmentEditRef()
        return super.importAttachment(uri, mimeTypeOverride)
    }

    protected fun handleDragAndDropUri(mediaType: String?, action: String?, uri: Uri): Boolean {
        LOG.debug("handleDragAndDropUri():: attempting to attach $uri", null)

        var attached = false
        var type: String? = mediaType
        // A drop of a URI list gives no real media type, so the type is looked up from the content
        // resolver.
        if ("text/uri-list" == type) {
            type = mActivity.contentResolver.getType(uri)
        }
        composer.clearAttachmentEditRef()
        if (super.importAttachment(uri, type)) {
            // The drop is queued as an attachment only after the import succeeds; a failed import
            // returns false and queues nothing.
            queueAttachment(uri, 0, action, type, -1L)
            attached = true
            LOG.debug("mDragListener.onDropEvent():: attach success.", null)
        }

        return attached
    }

    protected override fun decryptContent(password: String?) {
        cryptoHelper.setKey(password)
        super.decryptContent(password)
    }

    fun handleImmediateSave() {
        LOG.debug("handleImmediateSave()", null)

        trySaveDrafts(false, true, null)
    }

    /**
     * With lockNote set, conversion waits for the lock result; any exception while starting it
     * shows the lock-failure convert dialog.
     */
    protected fun convertToRte(detectImages: Boolean, lockNote: Boolean, onSuccess: SuccessCallback) {
        try {
            if (lockNote) {
                getAccount().getNoteLockManager().acquireLock(getGuid2(), noteDirty, linkedNotebook, object : LockCallback {
                    override fun onResult(result: SyncResult) {
                        onLockResult(detectImages, onSuccess, result)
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
        // The first call builds the drawable and sets its state at once. Later calls debounce: the
        // pending refresh is removed and posted again, so a burst of calls leads to one refresh
        // 200 ms after the last.
        if (null == materialMenuDrawable) {
            materialMenuDrawable = MaterialMenuDrawable(
                    appContext,
                    h.a.a.a.a.a(mActivity, R.attr.checkboxCheck),
                    MaterialMenuDrawable.Stroke.THIN,
                    1,
                    800)
            val iconState = getNavigationIcon()
            materialMenuDrawable!!.setIconState(iconState)
        } else {
            if (null == pendingRunnable3) {
                pendingRunnable3 = object : Runnable {
                    override fun run() {
                        onDelayedRefresh()
                    }
                }
            }
            mHandler.removeCallbacks(pendingRunnable3!!)
            mHandler.postDelayed(pendingRunnable3!!, 200L)
        }
        return materialMenuDrawable
    }

    fun dismissProgressDialog() {
        if (progressDialog2 != null) {
            progressDialog2!!.dismiss()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {

            // The menu key opens the right drawer instead of the options menu.
            KeyEvent.KEYCODE_MENU -> {
                showRightDrawerMenu()
                return true
            }
            KeyEvent.KEYCODE_BACK -> {
                // Back closes the open find-in-note search view first; otherwise it is passed to
                // the composer and then to the superclass.
                if (isEditorFocusRequested && null != editorListener) {
                    editorListener!!.searchItem?.collapseActionView()
                    return true
                }
            }
        }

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
        // The check icon is shown while the keyboard is up or the user is editing, or when nothing
        // is left to save, except in the ink editor menu.
        val isKeyboardOn = mActivity.isSoftKeyboardVisible() || inEditMode
        val isSaved = !autoSaveScheduler.isRunning() && !isNoteEmpty2() && !commitGuard.isLocked()

        if ((isKeyboardOn || isSaved) && menuResId != R.menu.note_ink_editor) {
            return MaterialMenuDrawable.IconState.CHECK
        }

        // A focused title also shows the check icon, but only outside edit mode.
        return if (!inEditMode2 && titleEditText != null && titleEditText.hasFocus()) {
            MaterialMenuDrawable.IconState.CHECK
        } else MaterialMenuDrawable.IconState.ARROW
    }

    protected fun loadDraft(onDraftsLoaded: Runnable?) {
        val saveTask = SaveTask(this, onDraftsLoaded)
        runNoteTask(saveTask)
    }

    protected fun logRteEvent(action: String) {
        EventTracker2.trackEventWithExtras("RTE", action, " ", NoteIdMap(this))
    }

    override fun addNoteAttachmentSize2(scheme: String, size: Long) {
        super.addNoteAttachmentSize2(scheme, size)
    }

    protected override fun hideRichTextEditor() {
        updateEditSkittleAppearance()
    }

    protected override fun startWebViewStyleEditing2(addContents: Boolean) {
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
        // Search key, or Ctrl+F; a null event never counts as Ctrl+F.
        return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_F && event != null && event.isCtrlPressed
    }

    /**
     * Showing cancels any fade-out in progress; the hide is then rescheduled after the undo/redo
     * timeout from prefs, or left cancelled if canUnhide is false.
     */
    protected fun updateFooterVisibility(visible: Boolean, canUnhide: Boolean) {
        if (visible) {
            fadeOutListener.cancel()
            footerView.clearAnimation()
            footerView.visibility = View.VISIBLE
        }
        mHandler.removeCallbacks(hideBarRunnable)
        if (canUnhide) {
            mHandler.postDelayed(hideBarRunnable, AppPrefs.commonEditorUndoRedoTimeout.getValue().toLong())
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        val visibility = skittlesController.onScroll(t, oldt)

        // Acts only when the controller reports a change, the keyboard is hidden and the note is
        // editable.
        if (visibility.isPresent() && (mActivity == null || !(mActivity as EvernoteFragmentActivity).isSoftKeyboardVisible) && isEditable) {

            // Editing or a new note keeps the skittle expanded whatever the scroll; a focus
            // request can also expand it but does not count toward the change check.
            val show = inEditMode || newNote || visibility.get()
            if (show != editSkittle!!.isExpanded()) {
                editSkittle!!.setExpanded(inEditMode || newNote || visibility.get() || isEditorFocusRequested)
                skittlesController.onSkittleUpdated()
            }
        }
    }

    protected override fun onDraftLoaded(result: Boolean) {
        if (result) {
            updateEditorFocusable(false)
            initNoteHeaderView2()
            updateEditSkittleAppearance()
        }
    }

    protected fun isSaveAndContinueEnabled(): Boolean {
        // Only when autosave is on, the account is unchanged, no edits are pending and the note is
        // not empty.
        val isSaveAndContinue = (autoSaveScheduler.isEnabled() && !isAccountChanged
                && !hasPendingEdits() && !isNoteEmpty2())
        LOG.debug("isSaveAndContinueEnabled(): $isSaveAndContinue", null)
        return isSaveAndContinue
    }

    fun updateEditSkittleAppearance() {
        // Collapsible mode skips every update, including the toolbar visibility at the end.
        if (isCollapsible) {
            return
        }

        // Touches views, so a call from another thread is re-posted to the main thread and then
        // returns.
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

        if (editable) {
            val isEditing = inEditMode2
            LOG.debug("updateEditSkittleAppearance(): in edit mode$isEditing", null)
            if (isEditing) {
                skittle.setExpanded(true)
            } else {
                skittle.setReadOnly(false)
            }
        } else {
            skittle.setReadOnly(true)
            // A changed account with no pending edits makes the lock control open the lock dialog;
            // otherwise the read-only reason is shown and the skittle collapsed.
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

        // A focus request expands the skittle whatever the branches above chose.
        if (isEditorFocusRequested) {
            skittle.setExpanded(true)
        }

        richTextEditor.setToolbarVisible(isToolbarAllowed())
    }

    protected fun convertAndSave(detectImages: Boolean, detectImagesOnly: Boolean, callback: SuccessCallback) {
        if (detectImages) {
            mActivity.runOnUiThread { showConvertingProgress() }
        }

        // A full conversion saves the note if it is read-only; an image-only pass saves drafts
        // only when no edits are pending. The local note update and callback run in every case.
        if (!detectImagesOnly && isReadOnly) {
            saveNote2(false, false)
        } else if (detectImagesOnly && !hasPendingEdits()) {
            saveDrafts2(false, false, null, true)
        }

        getAccount().getNoteLockManager().updateLocalNote(getGuid2(), noteDirty, noteTitle, noteContent, linkedNotebook, object : LockCallback {
            override fun onResult(result: SyncResult) {
                callback.onSuccess()
            }
        })
    }

    protected override fun onResumeHook() {
        composer.stopShowKeyboard2()
    }

    /**
     * Updates whether the editor is editable and whether the title can take focus.
     *
     * @param canRead if true, editability follows [isEditable] alone
     */
    fun updateEditorFocusable(canRead: Boolean) {
        mHandler.post {
            val isEditable = isEditable
            // With canRead false, an Uno editor is never made editable.
            if (canRead) {
                (composer as RichTextComposerCe).setEditable(isEditable)
            } else {
                (composer as RichTextComposerCe).setEditable(!(composer as RichTextComposerCe).isUnoEditor && isEditable)
            }

            // The title can take focus only if restrictions allow title updates, the co-space role
            // permits it, and the note is not in the co-space trash list; a null trash list does
            // not block it.
            var canEditNoteGuid = !noteRestrictions.noUpdateTitle
            if (canEditNoteGuid) {
                // A role of 0 leaves the title editable; otherwise only roles 1 and 3 may edit it
                val notenRole = VelviTraNoteRepository().getRoleByNote(getGuid2()).g(0) as Int
                if (notenRole != 0) {
                    canEditNoteGuid = notenRole == 1 || notenRole == 3
                }
            }
            if (canEditNoteGuid) {
                @Suppress("UNCHECKED_CAST")
                val trashedNotesGuids = VelviTraNoteRepository().listTrashedNoteGuids(velviTraGuid).g(Collections.emptyList<String>()) as List<String>?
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
        // Only attachments with no guid are changed; the first AttachmentCe with the same local id
        // and a non-empty guid supplies it.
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
        var enabled = false
        val isEditable = this.isEditable
        if (!isEditable) {
            return false
        }
        val isKeyboardVisible = inEditMode2
        val isKeyboardUp = mActivity.isSoftKeyboardVisible()
        // Inverted value: the toolbar is allowed only once the composer reports its content
        // loaded, in edit mode, and with no dialog showing.
        val isContentLoaded = !composer.isContentLoaded
        LOG.debug("isRichTextToolbarEnabled(): $isKeyboardVisible / $isKeyboardUp / $isContentLoaded", null)
        enabled = isKeyboardVisible && !isContentLoaded && !dialogShowing
        return enabled
    }

    protected override fun createLockDialog(): Dialog? {
        return createNoteLockDialog(3378)
    }

    /**
     * Autosave is cancelled after the explicit save so it does not save the same content again.
     */
    protected override fun saveAndContinue2(withNotifications: Boolean) {
        super.saveAndContinue2(withNotifications)
        cancelAutoSave()
    }

}
